// Stands for androidx.core.content.res.ComplexColorCompat, whose constructor is private: public constructor, inflate hands on to the real class.
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Shader;

import androidx.core.content.res.ComplexColorCompat;

public class ComplexColorValue {
    public final Shader shader;
    public final ColorStateList colors;
    public int color;

    public ComplexColorValue(Shader shader, ColorStateList colors, int color) {
        this.shader = shader;
        this.colors = colors;
        this.color = color;
    }

    public static ComplexColorValue inflate(Resources resources, int id, Resources.Theme theme) throws Exception {
        ComplexColorCompat c = ComplexColorCompat.inflate(resources, id, theme);
        // The colour state list is always null here, whereas the real ComplexColorCompat keeps the
        // one it inflated; only the shader and colour are carried over.
        return new ComplexColorValue(c.getShader(), null, c.getColor());
    }
}
