/*
 * Holds two public constant arrays of integer resource ids: five in attrIds and six in styleIds.
 */
package app.promo;

public final class ResourceIds {
    public static final int[] attrIds = {2130968655, 2130968656, 2130968657, 2130968658, 2130968659};
    public static final int[] styleIds = {2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787};
}
