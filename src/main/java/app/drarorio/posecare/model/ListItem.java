/*
 * Lets a list tell item rows from section rows, each carrying a value.
 */
package app.drarorio.posecare.model;

public interface ListItem<T> {
    public int TYPE_ITEM = 0;
    public int TYPE_SECTION = 1;

    public int getListType();

    public int getListSectionTitle();

    public T getListItem();
}
