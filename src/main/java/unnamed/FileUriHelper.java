package unnamed;

import androidx.core.content.FileProvider;

/** androidx FileProvider under the name the code uses. */
public class FileUriHelper extends FileProvider {
}
