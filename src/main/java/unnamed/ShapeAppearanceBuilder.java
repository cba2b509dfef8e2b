/*
 * Holds a shape's four edge treatments, four corner sizes and four corner treatments, and copies
 * them into a new ShapeAppearance on build. The no-argument constructor starts from default edges,
 * zero-size corners and default corner treatments. The int constructor leaves every field null, so
 * any field that must not be null needs to be set before build.
 */
package unnamed;

import com.google.android.material.shape.CornerSize;

public final class ShapeAppearanceBuilder {
    public CornerSize bottomLeftCornerSize;
    public CornerTreatment bottomLeftCorner;
    public EdgeTreatment bottomEdge;
    public CornerSize bottomRightCornerSize;
    public CornerTreatment bottomRightCorner;
    public EdgeTreatment leftEdge;
    public EdgeTreatment rightEdge;
    public CornerSize topLeftCornerSize;
    public CornerTreatment topLeftCorner;
    public EdgeTreatment topEdge;
    public CornerSize topRightCornerSize;
    public CornerTreatment topRightCorner;

    /**
     * Each side and corner gets its own instance, so changing one side's object leaves the others
     * untouched.
     */
    public ShapeAppearanceBuilder() {
        this.topEdge = new DefaultEdgeTreatment();
        this.rightEdge = new DefaultEdgeTreatment();
        this.bottomEdge = new DefaultEdgeTreatment();
        this.leftEdge = new DefaultEdgeTreatment();
        this.topLeftCornerSize = new AbsoluteCornerSize(0.0f);
        this.topRightCornerSize = new AbsoluteCornerSize(0.0f);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0.0f);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0f);
        this.topLeftCorner = new CornerTreatment();
        this.topRightCorner = new CornerTreatment();
        this.bottomRightCorner = new CornerTreatment();
        this.bottomLeftCorner = new CornerTreatment();
    }

    /**
     * References are copied, not cloned, so the built shape shares these objects with the builder.
     * Reassigning a builder field after build does not alter a shape that was already built.
     */
    public final ShapeAppearance build() {
        ShapeAppearance shapeAppearanceModel = new ShapeAppearance(0);
        shapeAppearanceModel.topEdge = this.topEdge;
        shapeAppearanceModel.rightEdge = this.rightEdge;
        shapeAppearanceModel.bottomEdge = this.bottomEdge;
        shapeAppearanceModel.leftEdge = this.leftEdge;
        shapeAppearanceModel.topLeftCornerSize = this.topLeftCornerSize;
        shapeAppearanceModel.topRightCornerSize = this.topRightCornerSize;
        shapeAppearanceModel.bottomRightCornerSize = this.bottomRightCornerSize;
        shapeAppearanceModel.bottomLeftCornerSize = this.bottomLeftCornerSize;
        shapeAppearanceModel.topLeftCorner = this.topLeftCorner;
        shapeAppearanceModel.topRightCorner = this.topRightCorner;
        shapeAppearanceModel.bottomRightCorner = this.bottomRightCorner;
        shapeAppearanceModel.bottomLeftCorner = this.bottomLeftCorner;
        return shapeAppearanceModel;
    }

    // Leaves every part unset.
    public ShapeAppearanceBuilder(int i) {}
}
