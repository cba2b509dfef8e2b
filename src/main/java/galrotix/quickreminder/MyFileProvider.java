package galrotix.quickreminder;

import unnamed.FileUriHelper;

/**
 * Adds no behaviour of its own; everything comes from FileUriHelper.
 */
public class MyFileProvider extends FileUriHelper {
}
