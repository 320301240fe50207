package com.aspose.threed;

final class SparseIntMap {
    private int maxKey;

    /**
     * Each page consists of 0x10000 (65536) entries.
     */
    private int[][] pages = new int[1][];

    public final int getMaxKey() {
        return this.maxKey;
    }

    /**
     * Gets the page containing the given key.
     *
     * @param key    Key of the entry
     * @param create Pass true if a new page can be created if not existed yet
     * @return The page, or null if the page doesn't exist and create = false.
     */
    private int[] getPage(int key, boolean create) {
        int index = key >> 16;
        if (index < 0) {
            return null;
        }
        if (index >= this.pages.length) {
            if (!create) {
                return null;
            }
            if (index + 1 > this.pages.length) {
                int[][] newPage = new int[(index+1)<<1][];
                System.arraycopy(this.pages,0,newPage,0,this.pages.length);
                this.pages=newPage;
            }
        }
        int[] page = this.pages[index];
        if (page == null && create) {
            page=new int[0xFFFF + 1];
            this.pages[index]= page;
        }
        return page;
    }

    public final int get(int key) {
        if (key < 0 || key > this.maxKey) {
            return -1;
        }
        int[] page = this.getPage(key, false);
        if (page == null) {
            return -1;
        }
        return page[key & 0xFFFF];
    }

    public final void put(int key, int value) {
        int[] page = this.getPage(key, true);
        page[key & 0xFFFF] = value;
        if (key > this.maxKey) {
            this.maxKey = key;
        }
    }
}
