/*
 * Four shared FontFamilyResult constants, one for each pairing of a null or default corner
 * treatment with a true or false flag.
 */
package unnamed;

public abstract class ShapeStateConstants {
    public static final FontFamilyResult NULL_FILLED = new FontFamilyResult(null, true);
    public static final FontFamilyResult NULL_UNFILLED = new FontFamilyResult(null, false);
    public static final FontFamilyResult UNFILLED = new FontFamilyResult(CornerTreatment.DEFAULT, false);
    public static final FontFamilyResult FILLED = new FontFamilyResult(CornerTreatment.DEFAULT, true);
}
