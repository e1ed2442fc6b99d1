package com.linkedin.performance.api;

import java.util.Map;

/**
 * One entry of the service owner list, a JSON object with the keys "service", "owner",
 * "department" and "manager".
 */
public class ServiceAndOwnerInfo {
    private String service = null;
    private String department = null;
    private ServiceOwner owner = null;

    public ServiceAndOwnerInfo(Map<String, ?> entry) {
        service = value(entry, "service");
        department = value(entry, "department");
        String name = value(entry, "owner");
        // An entry without an owner has no ServiceOwner.
        if (name != null) {
            // The owner takes this entry's department, so one owner name under two departments
            // gives two owners that do not compare as equal.
            owner = new ServiceOwner(name, department, value(entry, "manager"));
        }
    }

    /**
     * Any non-null value is turned into text with toString, so a JSON number comes back as its
     * string form. A missing key gives null.
     */
    private static String value(Map<String, ?> entry, String key) {
        Object o = entry.get(key);
        return o == null ? null : o.toString();
    }

    public String getService() {
        return service;
    }

    public ServiceOwner getOwner() {
        return owner;
    }

    public String getDepartment() {
        return department;
    }
}
