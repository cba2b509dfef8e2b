package galrotix.quickreminder;

import androidx.core.content.FileProvider;

/**
 * Adds no behaviour of its own; everything comes from FileProvider.
 */
public class MyFileProvider extends FileProvider {
}
