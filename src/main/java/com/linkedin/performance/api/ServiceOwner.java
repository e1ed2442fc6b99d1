package com.linkedin.performance.api;

/**
 * Owner of one or more services: name, department and manager. Ordered by name, then department,
 * then manager, with null before any value.
 */
public class ServiceOwner implements Comparable<ServiceOwner> {
    private String name = null;
    private String department = null;
    private String manager = null;

    public ServiceOwner(String name, String department, String manager) {
        this.name = name;
        this.department = department;
        this.manager = manager;
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getManager() {
        return manager;
    }

    /**
     * Null-safe string order: null sorts before any value, and two nulls compare as equal. This
     * lets owners with missing fields still be sorted.
     */
    private static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /**
     * Example: ("a", null, "m") sorts before ("a", "d", null). The names are equal, so the
     * departments decide, and null comes first.
     */
    @Override
    public int compareTo(ServiceOwner o) {
        int c = compare(name, o.name);
        if (c == 0) {
            c = compare(department, o.department);
        }
        if (c == 0) {
            c = compare(manager, o.manager);
        }
        return c;
    }
}
