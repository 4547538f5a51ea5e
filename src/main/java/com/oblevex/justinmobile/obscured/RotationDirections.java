/*
 * Names the two rotation directions, LEFT and RIGHT, as a nested enum.
 */
package com.oblevex.justinmobile.obscured;

public class RotationDirections {

    public enum Direction {
        LEFT,
        RIGHT
    }
}
