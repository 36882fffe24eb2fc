// Fixed-point 3x3 rotation matrices and the camera projection of the 3D view.
package MILE;

/**
 * Matrices are int[9], row-major, 1.0 = 1 << 14. Positions are 18.14 fixed point with x east,
 * y down (height grows downward) and z north; angles run 0..511 for a full turn, heading 0 = +z,
 * 128 = +x. A rotation built here turns world vectors into the local frame (rows: right, down,
 * forward); its transpose turns local vectors back into the world. Every method returns a new
 * array and leaves its arguments alone.
 */
final class AssetLoader {
    // Pixels per radian: 512 / (2 pi), so a one-step turn moves the centre of the view by one
    // pixel, as far as the ground strip scrolls (GameState.shiftView).
    private static final int FOCAL = 81;

    // sin(i * 2 pi / 512) << 14 for the quarter turn i = 0..128.
    private static final int[] SINE = {
            0, 201, 402, 603, 804, 1005, 1205, 1406, 1606, 1806, 2006, 2205,
            2404, 2603, 2801, 2999, 3196, 3393, 3590, 3786, 3981, 4176, 4370, 4563,
            4756, 4948, 5139, 5330, 5520, 5708, 5897, 6084, 6270, 6455, 6639, 6823,
            7005, 7186, 7366, 7545, 7723, 7900, 8076, 8250, 8423, 8595, 8765, 8935,
            9102, 9269, 9434, 9598, 9760, 9921, 10080, 10238, 10394, 10549, 10702, 10853,
            11003, 11151, 11297, 11442, 11585, 11727, 11866, 12004, 12140, 12274, 12406, 12537,
            12665, 12792, 12916, 13039, 13160, 13279, 13395, 13510, 13623, 13733, 13842, 13949,
            14053, 14155, 14256, 14354, 14449, 14543, 14635, 14724, 14811, 14896, 14978, 15059,
            15137, 15213, 15286, 15357, 15426, 15493, 15557, 15619, 15679, 15736, 15791, 15843,
            15893, 15941, 15986, 16029, 16069, 16107, 16143, 16176, 16207, 16235, 16261, 16284,
            16305, 16324, 16340, 16353, 16364, 16373, 16379, 16383, 16384
    };

    // The starting matrix of every rotation chain.
    static final int[] IDENTITY = {16384, 0, 0, 0, 16384, 0, 0, 0, 16384};

    // World-to-camera rotation for the player's heading; GameState.setCamera sets it every frame
    // before the view is projected through it.
    static int[] viewMatrix;

    // sin(angle) << 14 for any angle on the 512-step circle (Entity.move uses it too).
    static int sin(int angle) {
        angle &= 511;
        if (angle < 128) {
            return SINE[angle];
        }
        if (angle < 256) {
            return SINE[256 - angle];
        }
        if (angle < 384) {
            return -SINE[angle - 256];
        }
        return -SINE[512 - angle];
    }

    static int cos(int angle) {
        return sin(angle + 128);
    }

    // m followed by a pitch of angle (the rotation about the right axis; positive lifts the nose).
    // GameState calls it with the shot's second angle.
    static int[] rotatePitch(int[] m, int angle) {
        int s = sin(angle);
        int c = cos(angle);
        return multiply(m, new int[]{16384, 0, 0, 0, c, s, 0, -s, c});
    }

    // m followed by a turn to heading angle (the rotation about the vertical axis).
    // GameState calls it with the heading.
    static int[] rotateYaw(int[] m, int angle) {
        int s = sin(angle);
        int c = cos(angle);
        return multiply(m, new int[]{c, 0, -s, 0, 16384, 0, s, 0, c});
    }

    // m times the 18.14 vector v, in 18.14.
    static int[] transform(int[] m, int[] v) {
        int[] r = new int[3];
        for (int i = 0; i < 3; i++) {
            r[i] = (int) ((long) m[i * 3] * v[0] + (long) m[i * 3 + 1] * v[1] + (long) m[i * 3 + 2] * v[2] >> 14);
        }
        return r;
    }

    // Camera-relative vector rel seen through m: {x, y} in pixels from the screen centre and the
    // depth in 18.14. Nothing at or behind the camera is divided: it gets {0, 0, depth}.
    static int[] project(int[] m, int[] rel) {
        int[] c = transform(m, rel);
        if (c[2] <= 0) {
            return new int[]{0, 0, c[2]};
        }
        return new int[]{(int) ((long) FOCAL * c[0] / c[2]), (int) ((long) FOCAL * c[1] / c[2]), c[2]};
    }

    // The pixel size on screen of something size world units big at rel, which
    // GameState compares with frame sizes to pick a frame. 0 at or behind the camera.
    static int projectedSize(int[] m, int[] rel, int size) {
        long depth = (long) m[6] * rel[0] + (long) m[7] * rel[1] + (long) m[8] * rel[2] >> 14;
        if (depth <= 0) {
            return 0;
        }
        return (int) (((long) size * FOCAL << 14) / depth);
    }

    // The matrix product a * b.
    private static int[] multiply(int[] a, int[] b) {
        int[] r = new int[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j] + a[i * 3 + 2] * b[6 + j] >> 14;
            }
        }
        return r;
    }
}
