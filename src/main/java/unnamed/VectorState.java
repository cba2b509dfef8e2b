/*
 * Render state for a vector drawable tree: a root group of nested groups and paths, intrinsic and
 * viewport sizes, a root alpha and a name-to-node map. drawGroup walks the tree depth first,
 * combining each group's local matrix with its parent's and scaling viewport units to the target
 * width and height. For each path it either clips the canvas or fills and strokes it. The two
 * paths, renderMatrix, PathMeasure and both paints are scratch objects reused for every path drawn
 * through this instance.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;

import java.util.ArrayList;

public final class VectorState {
    public static final Matrix SCRATCH_MATRIX;
    public final Matrix renderMatrix;
    public final VectorGroup rootGroup;
    public Paint fillPaint;
    public Paint strokePaint;
    public final Path tempPath;
    public final Path renderPath;

    /**
     * Created on the first trimmed path and reused afterwards.
     */
    public PathMeasure pathMeasure;

    public float baseWidth;

    public float baseHeight;
    public float viewportWidth;
    public float viewportHeight;
    /**
     * Expected range is 0 to 255; 255 is fully opaque.
     */
    public int rootAlpha;
    public String rootName;
    public Boolean autoMirrored;
    /**
     * Filled by the group copy and by the root name in the copy constructor.
     */
    public final HashMapStorage namedNodes;

    {
        // This initializer runs before either constructor body, so namedNodes already exists when
        // the copy constructor passes it to the group copy.
        this.renderMatrix = new Matrix();
        this.baseWidth = 0.0f;
        this.baseHeight = 0.0f;
        this.viewportWidth = 0.0f;
        this.viewportHeight = 0.0f;
        this.rootAlpha = 255;
        this.rootName = null;
        this.autoMirrored = null;
        this.namedNodes = new HashMapStorage();
    }

    public VectorState() {
        this.rootGroup = new VectorGroup();
        this.tempPath = new Path();
        this.renderPath = new Path();
    }

    public VectorState(final VectorState copy) {
        this.rootGroup = new VectorGroup(copy.rootGroup, this.namedNodes);
        this.tempPath = new Path(copy.tempPath);
        this.renderPath = new Path(copy.renderPath);
        this.baseWidth = copy.baseWidth;
        this.baseHeight = copy.baseHeight;
        this.viewportWidth = copy.viewportWidth;
        this.viewportHeight = copy.viewportHeight;
        this.rootAlpha = copy.rootAlpha;
        if ((this.rootName = copy.rootName) != null) {
            // The root name maps to this state object itself, not to a group.
            this.namedNodes.put(copy.rootName, this);
        }
        this.autoMirrored = copy.autoMirrored;
    }

    public final void drawGroup(final VectorGroup node, final Matrix parentMatrix, final Canvas canvas, final int w, final int h) {
        final Matrix currentGroupMatrix = node.combinedMatrix;
        final ArrayList<DefaultStateHandler> children = node.children;
        // preConcat makes the combined matrix parent times local, so the local transform applies
        // first; for example, a translate of 10 inside a parent scaled by 2 lands 20 units over.
        currentGroupMatrix.set(parentMatrix);
        currentGroupMatrix.preConcat(node.localMatrix);
        // Paired with restore at the end, so a clip set by a clip-path child affects only later
        // siblings and their subgroups.
        canvas.save();
        for (int i = 0; i < children.size(); ++i) {
            final DefaultStateHandler child = children.get(i);
            if (child instanceof VectorGroup) {
                this.drawGroup((VectorGroup) child, currentGroupMatrix, canvas, w, h);
            } else if (child instanceof VectorPath) {
                final VectorPath vectorPath = (VectorPath) child;
                // Viewport-to-pixel scale: a 24×24 viewport drawn at 48×72 gives scaleX 2, scaleY
                // 3 and minScale 2 for stroke width.
                final float scaleX = w / this.viewportWidth;
                final float scaleY = h / this.viewportHeight;
                final float minScale = Math.min(scaleX, scaleY);
                final Matrix renderMatrix = this.renderMatrix;
                renderMatrix.set(currentGroupMatrix);
                // postScale applies the viewport scaling after the group transform.
                renderMatrix.postScale(scaleX, scaleY);
                // Maps the unit vectors (0,1) and (1,0) through the group matrix. The cross
                // product is the signed area scale, and dividing it by the longer mapped vector
                // gives the stroke scale. For a uniform scale of 2, the vectors become (0,2) and
                // (2,0), the cross is -4, and the result is 4/2 = 2.
                final float[] vec = {0.0f, 1.0f, 1.0f, 0.0f};
                currentGroupMatrix.mapVectors(vec);
                final float matrixScaleX = (float) Math.hypot(vec[0], vec[1]);
                final float matrixScaleY = (float) Math.hypot(vec[2], vec[3]);
                final float cross = vec[0] * vec[3] - vec[1] * vec[2];
                final float maxScale = Math.max(matrixScaleX, matrixScaleY);
                final float strokeScale = (maxScale > 0.0f) ? (Math.abs(cross) / maxScale) : 0.0f;
                // A zero-area matrix, such as one scaled to 0 on one axis, skips the path
                // entirely, clip paths included.
                if (strokeScale == 0.0f) {
                    continue;
                }
                final Path path = this.tempPath;
                path.reset();
                final PathNodes[] nodes = vectorPath.nodes;
                // With null nodes the path stays empty.
                if (nodes != null) {
                    PathNodes.nodesToPath(nodes, path);
                }
                final Path renderPath = this.renderPath;
                renderPath.reset();
                // A clip path only narrows the canvas clip; it draws nothing and ignores colors
                // and trimming.
                if (vectorPath instanceof ClipPath) {
                    renderPath.setFillType((vectorPath.fillType == 0) ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
                    renderPath.addPath(path, renderMatrix);
                    canvas.clipPath(renderPath);
                } else {
                    final FullPath fullPath = (FullPath) vectorPath;
                    // Trim values are fractions of the path length, shifted by the offset and
                    // wrapped with % 1. With start 0.5, end 1.0 and offset 0.25, start becomes
                    // 0.75 and end becomes 0.25.
                    if (fullPath.trimPathStart != 0.0f || fullPath.trimPathEnd != 1.0f) {
                        final float dashOffset = fullPath.trimPathOffset;
                        final float trimPathStart = (fullPath.trimPathStart + dashOffset) % 1.0f;
                        final float trimPathEnd = (fullPath.trimPathEnd + dashOffset) % 1.0f;
                        PathMeasure pathMeasure = this.pathMeasure;
                        if (pathMeasure == null) {
                            pathMeasure = new PathMeasure();
                            this.pathMeasure = pathMeasure;
                        }
                        // With forceClosed false, the length measured is that of the open path as
                        // built.
                        pathMeasure.setPath(path, false);
                        final float len = this.pathMeasure.getLength();
                        final float start = trimPathStart * len;
                        final float end = trimPathEnd * len;
                        path.reset();
                        // When the shifted window wraps, two segments are joined: from start to
                        // the path's end, then from 0 to end.
                        if (start > end) {
                            this.pathMeasure.getSegment(start, len, path, true);
                            this.pathMeasure.getSegment(0.0f, end, path, true);
                        } else {
                            this.pathMeasure.getSegment(start, end, path, true);
                        }
                        path.rLineTo(0.0f, 0.0f);
                    }
                    renderPath.addPath(path, renderMatrix);
                    final ComplexColorValue fill = fullPath.fillColor;
                    // Filling is skipped when there is no shader and the color is 0.
                    if (fill.shader != null || fill.color != 0) {
                        if (this.fillPaint == null) {
                            (this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setStyle(Paint.Style.FILL);
                        }
                        final Paint fillPaint = this.fillPaint;
                        final Shader shader = (Shader) fill.shader;
                        if (shader != null) {
                            // Giving the shader renderMatrix makes the gradient follow the same
                            // transform as the path.
                            shader.setLocalMatrix(renderMatrix);
                            fillPaint.setShader(shader);
                            // fillAlpha is a fraction; for example, 0.5 rounds to 128.
                            fillPaint.setAlpha(Math.round(fullPath.fillAlpha * 255.0f));
                        } else {
                            fillPaint.setShader(null);
                            fillPaint.setAlpha(255);
                            final int color = fill.color;
                            final float fillAlpha = fullPath.fillAlpha;
                            // The color keeps its RGB, and its own alpha is scaled by fillAlpha
                            // with truncation; for example, alpha 255 and fillAlpha 0.5 give 127.
                            fillPaint.setColor((color & 0xFFFFFF) | (int) (Color.alpha(color) * fillAlpha) << 24);
                        }
                        fillPaint.setColorFilter(null);
                        renderPath.setFillType((fullPath.fillType == 0) ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
                        canvas.drawPath(renderPath, fillPaint);
                    }
                    final ComplexColorValue stroke = fullPath.strokeColor;
                    if (stroke.shader == null && stroke.color == 0) {
                        continue;
                    }
                    if (this.strokePaint == null) {
                        (this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setStyle(Paint.Style.STROKE);
                    }
                    final Paint strokePaint = this.strokePaint;
                    // A null join or cap leaves whatever an earlier path set on the shared paint.
                    final Paint.Join paintJoin = fullPath.strokeLineJoin;
                    if (paintJoin != null) {
                        strokePaint.setStrokeJoin(paintJoin);
                    }
                    final Paint.Cap paintCap = fullPath.strokeLineCap;
                    if (paintCap != null) {
                        strokePaint.setStrokeCap(paintCap);
                    }
                    strokePaint.setStrokeMiter(fullPath.strokeMiterLimit);
                    final Shader shader = (Shader) stroke.shader;
                    if (shader != null) {
                        shader.setLocalMatrix(renderMatrix);
                        strokePaint.setShader(shader);
                        strokePaint.setAlpha(Math.round(fullPath.strokeAlpha * 255.0f));
                    } else {
                        strokePaint.setShader(null);
                        strokePaint.setAlpha(255);
                        final int color = stroke.color;
                        final float strokeAlpha = fullPath.strokeAlpha;
                        strokePaint.setColor((color & 0xFFFFFF) | (int) (Color.alpha(color) * strokeAlpha) << 24);
                    }
                    strokePaint.setColorFilter(null);
                    // Width in viewport units times minScale times stroke scale; for example, 2 ×
                    // 2 × 2 gives 8 pixels.
                    strokePaint.setStrokeWidth(fullPath.strokeWidth * (minScale * strokeScale));
                    canvas.drawPath(renderPath, strokePaint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * For example, 255 gives 1.0 and 0 gives 0.0.
     */
    public float getAlpha() {
        return this.getRootAlpha() / 255.0f;
    }

    public int getRootAlpha() {
        return this.rootAlpha;
    }

    public void setAlpha(final float alpha) {
        // The cast truncates, so 0.5 gives 127; there is no clamping.
        this.setRootAlpha((int) (alpha * 255.0f));
    }

    public void setRootAlpha(final int alpha) {
        this.rootAlpha = alpha;
    }

    static {
        SCRATCH_MATRIX = new Matrix();
    }
}
