/*
 * Lets an object store and return an ActionProviderState as its item data.
 */
package unnamed;

public interface ItemDataHolder {

    void setItemData(ActionProviderState itemData);

    ActionProviderState getItemData();
}
