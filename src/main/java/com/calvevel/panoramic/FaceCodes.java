package com.calvevel.panoramic;

import com.fenvaro.Cube;

public class FaceCodes {

    /**
     * Return the code for the face, as used in the tile urls
     *
     * @param face the face
     *
     * @return the String with the code for the face, null if the face is not a cube face
     */
    public static String codeFor(Cube.Face face) {
        // Gives the one-letter face segment of a tile URL. A null face throws NullPointerException
        // from the enum switch.
        switch (face) {
            case LEFT:
                return "l";
            case UP:
                return "u";
            case RIGHT:
                return "r";
            case DOWN:
                return "d";
            case FRONT:
                return "f";
            case BACK:
                return "b";
        }
        // Any other Cube.Face value ends here, and the tile URL then contains "null".
        return null;
    }
}
