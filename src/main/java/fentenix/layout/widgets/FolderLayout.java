package fentenix.layout.widgets;

/**
 * How a folder places its children: in a grid of cells (auto_aligned) or where they were put.
 */
public enum FolderLayout {
    auto_aligned,
    unaligned
}
