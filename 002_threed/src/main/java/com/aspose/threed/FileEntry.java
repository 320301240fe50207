/*
 * A tree node that holds named byte blocks and named child entries, with both maps created empty.
 */
package com.aspose.threed;

import java.util.HashMap;

/**
 * 文件树节点：命名的数据块和子节点
 */
class FileEntry {
    public HashMap<String, byte[]> data;
    public HashMap<String, FileEntry> children;

    public FileEntry(){
        this.data = new HashMap<>();
        this.children = new HashMap<>();
    }
}
