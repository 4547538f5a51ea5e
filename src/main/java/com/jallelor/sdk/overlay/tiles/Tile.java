/*
 * Represents one overlay tile: a single-character flash colour plus a list of shapes to draw.
 * Tiles are built either from a colour character, optionally with shapes, or by parsing a JSON
 * array of element objects, where each element either adds a shape or sets the colour. toString
 * pairs an emoji chosen from the colour with the character itself, while getColourCode passes the
 * character to ClaimHelper.
 */
package com.jallelor.sdk.overlay.tiles;

import com.jallelor.sdk.core.claim.ClaimHelper;
import com.jallelor.sdk.overlay.shapes.EllipseShape;
import com.jallelor.sdk.overlay.shapes.ImageShape;
import com.jallelor.sdk.overlay.shapes.PolygonShape;
import com.jallelor.sdk.overlay.shapes.RectShape;
import com.jallelor.sdk.overlay.shapes.Shape;
import com.jallelor.sdk.overlay.shapes.TextShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Tile {
    /**
     * Keeps the zero char default for a JSON-built tile that has no flash element.
     */
    private char colour;
    private List<Shape> shapes = new ArrayList();

    public Tile(char colour) {
        this(colour, new ArrayList());
    }

    // Emoji used in the textual representation of the tile's flash colour
    private String emojiForColour() {
        // A character with no entry reaches the default branch and returns null, which toString
        // then prints as the text null before the character.
        char c = this.colour;
        if (c != '1') {
            if (c != 'c') {
                if (c != 'm') {
                    if (c == 'y') {
                        return "\ud83d\udfe8";
                    }
                    switch (c) {
                        case '0':
                            return "\u2b1b\ufe0f";
                        case 'b':
                            return "\ud83d\udfe6";
                        case 'g':
                            return "\ud83d\udfe9";
                        case 'r':
                            return "\ud83d\udfe5";
                        default:
                            return null;
                    }
                }
                return "\ud83d\udfea";
            }
            return "\ud83c\udfbd";
        }
        return "\u2b1c\ufe0f";
    }

    public int getColourCode() {
        return ClaimHelper.colourToCode(this.colour);
    }

    public List<Shape> getShapes() {
        // Read-only view over the live list, so later changes to a list passed to the two-argument
        // constructor still show through.
        return Collections.unmodifiableList(this.shapes);
    }

    @Override
    public String toString() {
        return emojiForColour() + this.colour;
    }

    public Tile(char colour, List<Shape> shapes) {
        this.colour = colour;
        // The given list is kept as is rather than copied, so the caller and this tile share it.
        this.shapes = shapes;
    }

    /**
     * Each entry must be an object with a string type; matching ignores case, unknown types are
     * skipped, and with several flash elements the last wins, e.g. flash colours "x" then "z"
     * leave 'z'.
     */
    public Tile(JSONArray elements) throws JSONException {
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.optJSONObject(i);
            String type = element.getString("type").toLowerCase();
            switch (type) {
                case "ellipse":
                    this.shapes.add(new EllipseShape(element));
                    break;
                case "poly":
                    this.shapes.add(new PolygonShape(element));
                    break;
                case "rect":
                    this.shapes.add(new RectShape(element));
                    break;
                case "text":
                    this.shapes.add(new TextShape(element));
                    break;
                case "flash":
                    // Only the first character of the colour string is kept; an empty string
                    // throws StringIndexOutOfBoundsException.
                    this.colour = element.getString("colour").charAt(0);
                    break;
                case "image":
                    this.shapes.add(new ImageShape(element));
                    break;
                default:
                    break;
            }
        }
    }
}
