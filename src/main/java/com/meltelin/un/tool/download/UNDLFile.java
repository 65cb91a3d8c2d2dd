package com.meltelin.un.tool.download;

/**
 * One download: the file name to save as, the URL to fetch, the folder to save into, the size
 * the caller already knows (0 when unknown; used when the server sends no length) and the
 * progress as a 0..1 ratio.
 */
public class UNDLFile {

    private final String name;
    private final String url;
    private final String path;
    private final long file_size;
    private volatile float progress;

    public UNDLFile(String name, String url, String path) {
        this(name, url, path, 0L);
    }

    public UNDLFile(String name, String url, String path, long file_size) {
        this.name = name;
        this.url = url;
        this.path = path;
        this.file_size = file_size;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getFile_size() {
        return file_size;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
