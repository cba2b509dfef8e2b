// Stands for androidx.core.provider.FontsContractCompat.FontInfo, whose weight and italic are read as fields here (the real class has getters).
package unnamed;

public class FontInfo {
    public int weight;
    public boolean italic;
}
