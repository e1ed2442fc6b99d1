package com.linkedin.performance.diff;

/**
 * Key that pairs the baseline and current data of one file key and host. Two keys are equal
 * when both their file keys and hosts are equal (either may be null).
 */
public class DiffKey {
    private String fileKey = null;
    private String host = null;

    public String getFileKey() {
        return fileKey;
    }

    /**
     * Do not change a key's fields while it is stored in a hash map, because its hash would change
     * with them.
     */
    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DiffKey)) {
            return false;
        }
        DiffKey other = (DiffKey) o;
        // Null-safe comparison, so a key with no host still pairs with another key that has no
        // host.
        return (fileKey == null ? other.fileKey == null : fileKey.equals(other.fileKey))
                && (host == null ? other.host == null : host.equals(other.host));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. Example: a null file key and a null host give 0.
        return 31 * (fileKey == null ? 0 : fileKey.hashCode()) + (host == null ? 0 : host.hashCode());
    }
}
