/*
 * Holds one row of tiles and can return it with blank tiles added on either side. Rows come either
 * from a JSON array whose entries are each element arrays for Tile, or from a string with one
 * colour character per tile.
 */
package com.jallelor.sdk.overlay.tiles;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class TileRow {
    private ArrayList<Tile> tiles = new ArrayList<>();

    @Deprecated
    public TileRow(String tileRow) {
        for (int i = 0; i < tileRow.length(); i++) {
            char colour = tileRow.charAt(i);
            this.tiles.add(new Tile(colour));
        }
    }

    public TileRow(JSONArray tiles) throws JSONException {
        for (int i = 0; i < tiles.length(); i++) {
            JSONArray tile = tiles.getJSONArray(i);
            this.tiles.add(new Tile(tile));
        }
    }

    private static Tile blankTile() {
        return new Tile('0');
    }

    /**
     * Returns a new list that shares this row's Tile objects and surrounds them with fresh '0'
     * tiles; e.g. a 3-tile row with padded(2, 1) gives 6 tiles, the originals at indexes 2 to 4. A
     * width of 0 or below adds nothing.
     */
    public List<Tile> padded(int frontPaddingWidth, int rearPaddingWidth) {
        ArrayList<Tile> padded = new ArrayList<>();
        for (int i = 0; i < frontPaddingWidth; i++) {
            padded.add(blankTile());
        }
        padded.addAll(this.tiles);
        for (int i2 = 0; i2 < rearPaddingWidth; i2++) {
            padded.add(blankTile());
        }
        return padded;
    }
}
