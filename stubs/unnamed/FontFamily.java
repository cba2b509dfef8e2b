// Stands for androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry (a parameter type in VoiceNoteCompat only).
package unnamed;

public class FontFamily {
}
