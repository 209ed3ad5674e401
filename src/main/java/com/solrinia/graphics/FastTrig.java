/*
 * Sine and cosine read from precomputed tables of 8192 entries per full turn, trading accuracy for
 * speed. Each angle is scaled to an index, truncated and masked with 8191, so angles of any size,
 * including negative ones, wrap into the table; for example index -1 masks to 8191.
 */
package com.solrinia.graphics;

public final class FastTrig {
	
    public final static float PI = 3.1415927f;
   
    public final static float sin[];
    public final static float cos[];
    
    /**
     * 8192/360 table steps per degree; radToIndex is 8192/(2*PI) per radian.
     */
    private final static float degToIndex = 22.755556f;
    private final static float radToIndex = 1303.7972f;
    private final static float degFull = 360.0f;
    private final static float radFull = 6.2831855f;
    
    private final static int SIN_BITS = 13;
    /**
     * Low 13 bits set, giving 8191; SIN_COUNT is 8192.
     */
    private final static int SIN_MASK = ~(-1 << SIN_BITS);
    private final static int SIN_COUNT = SIN_MASK + 1;
    
    // multiply by this angle in radians to get degrees
    public final static float radiansToDegrees = 57.295776f;
    // multiply by this angle in degrees to get radians
    public final static float degreesToRadians = 0.017453292f;

    static {
    		// arrays to store precomputed sin and values
            sin = new float[SIN_COUNT];
            cos = new float[SIN_COUNT];

            // precompute values for sin and cos(angle)
            for (int i = 0; i < FastTrig.SIN_COUNT; i++) {
                    // Each entry samples the middle of its slot, at i + 0.5, to halve the
                    // worst-case error.
                    sin[i] = (float) Math.sin((i + 0.5f) / SIN_COUNT * radFull);
                    cos[i] = (float) Math.cos((i + 0.5f) / SIN_COUNT * radFull);
            }

            // four cardinal directions
            for (int i = 0; i < 360; i += 90) {
                    // Overwrites indices 0, 2048, 4096 and 6144 with exact values, so 0, 90, 180
                    // and 270 degrees return exact results.
                    sin[(int) (i * degToIndex) & SIN_MASK] = (float) Math.sin(i * degreesToRadians);
                    cos[(int) (i * degToIndex) & SIN_MASK] = (float) Math.cos(i * degreesToRadians);
            }
    }
    
    public final static float sin(float rad) {
            return sin[(int) (radToIndex * rad) & SIN_MASK];
    }
    
    public final static float cos(float rad) {
            return cos[(int) (radToIndex * rad) & SIN_MASK];
    }
    
    public final static float sinDeg(float deg) {
        return sin[(int) (degToIndex * deg) & SIN_MASK];
    }
    
    public final static float cosDeg(float deg) {
        return cos[(int) (degToIndex * deg) & SIN_MASK];
    }
    
   public final static float toDegrees(float angRad)
   {
      return radiansToDegrees * angRad;
   }
   
   public final static float toRadians(float angDeg)
   {
      return degreesToRadians * angDeg;
   }
}
