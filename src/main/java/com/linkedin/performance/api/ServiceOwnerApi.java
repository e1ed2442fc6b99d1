/*
 * Keeps a process-wide, lazily loaded index of which owner and department each service belongs to,
 * built from a JSON array, and answers owner, department and dashboard queries from it. The source
 * must be set before the first query, because each query first calls init, which runs loadOwners
 * once and afterwards never again. loadOwners gets the text from an HTTP(S) URL, a file or the
 * string itself, builds four maps in local variables, and assigns them to the static fields only
 * after every entry has been read. The query methods then join these maps into profile objects,
 * sorting names case-insensitively and joining service lists with commas for the summary tables.
 */
package com.linkedin.performance.api;

import com.linkedin.performance.callgraph.LiDepartmentProfile;
import com.linkedin.performance.callgraph.LiOwnerDashboardProfile;
import com.linkedin.performance.callgraph.LiOwnerProfile;
import com.linkedin.performance.fetcher2.HttpContentReader;
import com.linkedin.util.StringParseUtility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class ServiceOwnerApi {
    /**
     * Holds an http(s) URL, a file path or the JSON text itself, and is read by loadOwners.
     */
    private static String source = null;
    /**
     * Maps a service name to its owner; a later entry for the same service replaces an earlier
     * one.
     */
    private static Map<String, ServiceOwner> ownersByService = null;
    /**
     * Maps an owner to its service names, which loadOwners sorts; being a TreeMap, keys follow
     * ServiceOwner's ordering, and owners that compare equal share one entry.
     */
    private static Map<ServiceOwner, List<String>> serviceByOwners = null;
    /**
     * Holds one element per service, so an owner with three services in a department appears three
     * times in that department's list.
     */
    private static Map<String, List<ServiceOwner>> ownersByDepartments = null;
    /**
     * Maps an owner's name to the owner, built from the keys of serviceByOwners.
     */
    private static Map<String, ServiceOwner> serviceOwners = null;

    private static final Object _synObj = new Object();
    /**
     * Volatile so that a thread which sees inited as true also sees the maps written before it was
     * set, which lets init skip the lock on that fast path.
     */
    private static volatile boolean inited = false;

    /**
     * Header rows that are placed first in every summary table returned; every table gets the same
     * list object.
     */
    private static final List<String> OWNER_DASHBOARD_HEADER = new ArrayList<>();
    private static final List<String> DEPARTMENT_DASHBOARD_HEADER = new ArrayList<>();

    static {
        OWNER_DASHBOARD_HEADER.add("Owner");
        OWNER_DASHBOARD_HEADER.add("Department");
        OWNER_DASHBOARD_HEADER.add("Services");
        OWNER_DASHBOARD_HEADER.add("Manager");

        DEPARTMENT_DASHBOARD_HEADER.add("Owner");
        DEPARTMENT_DASHBOARD_HEADER.add("Services");
        DEPARTMENT_DASHBOARD_HEADER.add("Manager");
    }

    /**
     * Returns "UNKNOWN" when nothing is loaded, when the service is missing, or when its owner's
     * name is null or empty.
     */
    public static String getOwnerName(String service) {
        init();

        if (ownersByService != null && ownersByService.containsKey(service)) {
            ServiceOwner s = ownersByService.get(service);
            if (!StringParseUtility.isEmptyOrNull(s.getName())) {
                return s.getName();
            }
        }
        return "UNKNOWN";
    }

    /**
     * inited becomes true even if loading throws, so later queries do not retry; a direct call to
     * loadOwners reloads at any time.
     */
    public static void init() {
        if (inited) return;

        synchronized (_synObj) {
            if (!inited) {
                try {
                    ServiceOwnerApi.loadOwners();
                } catch (Exception e) { e.printStackTrace(); }

                inited = true;
            }
        }

    }

    public static String getSource() {
        return source;
    }

    // The source can only be set once.
    public static void setSource(String source) {
        // A new value is accepted whenever the current one is null or empty, so a blank first
        // value can still be replaced.
        if (StringParseUtility.isEmptyOrNull(ServiceOwnerApi.source)) {
            ServiceOwnerApi.source = source;
        }
    }

    public static boolean hasOwner(String name) {
        init();

        if (serviceOwners != null) {
            return serviceOwners.containsKey(name);
        }
        return false;
    }

    public static boolean hasDepartment(String name) {
        init();

        if (ownersByDepartments != null) {
            return ownersByDepartments.containsKey(name);
        }
        return false;
    }

    /**
     * Replaces all four lookup maps in one call, in the order the query methods read them.
     */
    private static void setServiceOwnerInfo(Map<String, ServiceOwner> mp, Map<ServiceOwner, List<String>> mp1, Map<String, List<ServiceOwner>> mp2, Map<String, ServiceOwner> mp3) {
        ownersByService = mp;
        serviceByOwners = mp1;
        ownersByDepartments = mp2;
        serviceOwners = mp3;
    }

    public static void loadOwners() {
        try {
            String str = getSource();
            String tStr = null;
            // The source is either an http(s) URL, a file path, or the JSON array itself.
            if (str.trim().toLowerCase().startsWith("http://") || str.trim().toLowerCase().startsWith("https://")) {
                HttpContentReader hcr = new HttpContentReader();
                hcr.setUrl(str);
                tStr = hcr.read();
            } else if (!str.trim().startsWith("[")) {
                tStr = StringParseUtility.readFileAsString(str);
            } else {
                tStr = str;
            }

            ObjectMapper om = new ObjectMapper();
            om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The text is parsed as a JSON array whose elements become maps; a top-level value
            // that is not an array makes readValue throw, which the outer catch prints, and the
            // earlier maps stay.
            List<Map<String, ?>> tmp = (List<Map<String, ?>>) om.readValue(new StringReader(tStr), List.class);
            // A null or empty array leaves the earlier maps, or nulls, untouched.
            if (tmp != null && tmp.size() > 0) {
                Map<String, ServiceOwner> oBySer = new HashMap<String, ServiceOwner>();
                Map<ServiceOwner, List<String>> sByOwn = new TreeMap<ServiceOwner, List<String>>();
                Map<String, List<ServiceOwner>> depAndOwn = new HashMap<String, List<ServiceOwner>>();
                Map<String, ServiceOwner> sOwns = new HashMap<String, ServiceOwner> ();

                for (Map<String, ?> sowmp : tmp) {
                    // An entry is skipped only when its "error" key holds a non-empty list; a null
                    // or empty list still lets it be processed.
                    boolean process = true;
                    if (sowmp.containsKey("error")) {
                        Object obj = sowmp.get("error");
                        if (obj != null) {
                            List l = (List) obj;
                            if (l.size() > 0) {
                                process = false;
                            }
                        }
                    }

                    if (process) {
                        ServiceAndOwnerInfo sow = new ServiceAndOwnerInfo(sowmp);
                        // services by owner
                        ServiceOwner owner = sow.getOwner();
                        // Entries with no owner add nothing, not even to their department.
                        if (owner != null) {
                            oBySer.put(sow.getService(), owner);

                            if (sByOwn.containsKey(owner)) {
                                sByOwn.get(owner).add(sow.getService());
                            } else {
                                List<String> l = new ArrayList<String>();
                                l.add(sow.getService());
                                sByOwn.put(owner, l);
                            }

                            // The department comes from the entry rather than from the owner
                            // object, so one owner can be listed under several departments.
                            String dept = sow.getDepartment();
                            if (!StringParseUtility.isEmptyOrNull(dept)) {
                                if (depAndOwn.containsKey(dept)) {
                                    depAndOwn.get(dept).add(owner);
                                } else {
                                    List<ServiceOwner> l = new ArrayList<ServiceOwner>();
                                    l.add(owner);
                                    depAndOwn.put(dept, l);
                                }
                            }
                        }
                    }
                }

                // Sorts each owner's services in natural, case-sensitive order, e.g. ["b", "A",
                // "a"] becomes ["A", "a", "b"].
                if (sByOwn != null) {
                    for (List<String> s : sByOwn.values()) {
                        Collections.sort(s);
                    }
                }

                if (sByOwn != null) {
                    // Keyed by name, so of two owners that share a name but compare differently,
                    // the later one in TreeMap order wins.
                    for (ServiceOwner s : sByOwn.keySet()) {
                        sOwns.put(s.getName(), s);
                    }
                }

                // The maps are published only if at least one entry was used; if every entry was
                // skipped, the earlier maps stay.
                if (oBySer.size() > 0 || sByOwn.size() > 0 || depAndOwn.size() > 0) {
                    setServiceOwnerInfo(oBySer, sByOwn, depAndOwn, sOwns);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins with ", " and returns "" for null or empty, e.g. ["a", "b", "c"] gives "a, b, c" and
     * ["a"] gives "a".
     */
    private static String convertListToString(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        } else if (list.size() == 1) {
            return list.get(0);
        } else {
            StringBuilder sb = new StringBuilder();
            int cnt = 0;
            for (String s : list) {
                sb.append(cnt == 0 ? s : ", " + s);
                cnt++;
            }
            return sb.toString();
        }
    }

    /**
     * Returns null for an unknown name; the profile pairs the owner with its services from
     * serviceByOwners.
     */
    public static LiOwnerProfile getOwnerInformation(String name) {
        init();

        if (serviceOwners != null && serviceOwners.containsKey(name)) {
            LiOwnerProfile lop = new LiOwnerProfile();
            ServiceOwner s = serviceOwners.get(name);
            lop.setOwner(s);
            lop.setServices(serviceByOwners.get(s));

            return lop;
        }

        return null;
    }

    /**
     * Never returns null: for an unknown department the profile comes back with no name, owners or
     * summary set.
     */
    public static LiDepartmentProfile getDepartmentInformation(String dept) {
        init();

        LiDepartmentProfile result = new LiDepartmentProfile();
        if (ownersByDepartments != null && ownersByDepartments.containsKey(dept)) {
            result.setName(dept);

            List<ServiceOwner> l = ownersByDepartments.get(dept);
            List<String> owns = new ArrayList<String>();
            List<String> allSvcs = new ArrayList<String>();
            Map<String, List<String>> tmpMap = new TreeMap<String, List<String>>();

            if (l != null) {
                for (ServiceOwner s : l) {
                    // Owners repeat once per service in ownersByDepartments, so names are
                    // deduplicated here.
                    if (!owns.contains(s.getName())) {
                        owns.add(s.getName());
                    }

                    if (serviceByOwners != null) {
                        // Each owner's services are deduplicated, added to the department-wide
                        // list, sorted case-insensitively and stored by owner name for the summary
                        // rows.
                        List<String> svcs = new ArrayList<String>();
                        if (serviceByOwners.containsKey(s)) {
                            List<String> tl = serviceByOwners.get(s);
                            for (String svc : tl) {
                                if (!svcs.contains(svc))
                                    svcs.add(svc);
                                if (!allSvcs.contains(svc))
                                    allSvcs.add(svc);
                            }
                        }

                        Collections.sort(svcs, String.CASE_INSENSITIVE_ORDER);
                        tmpMap.put(s.getName(), svcs);
                    }
                }

                Collections.sort(allSvcs, String.CASE_INSENSITIVE_ORDER);
                Collections.sort(owns, String.CASE_INSENSITIVE_ORDER);

                result.setOwners(owns);
                result.setServices(allSvcs);

                // now set summary
                List<List<String>> sum = new ArrayList<List<String>>();
                // After the header comes one row per owner in case-insensitive order, e.g. owner
                // "x" with services b and a and manager m gives ["x", "a, b", "m"], and a null
                // manager gives "".
                sum.add(DEPARTMENT_DASHBOARD_HEADER);

                for (String key : owns) {
                    List<String> l2 = new ArrayList<String>();
                    l2.add(key);
                    l2.add(convertListToString(tmpMap.get(key)));
                    if (serviceOwners.containsKey(key)) {
                        String mang = serviceOwners.get(key).getManager();
                        l2.add(mang == null ? "" : mang);
                    }

                    sum.add(l2);
                }

                result.setDepartmentSummary(sum);
            }
        }
        return result;
    }

    /**
     * Each of the three parts is filled only when its map has been loaded; otherwise it is left
     * unset.
     */
    public static LiOwnerDashboardProfile getDashBoardInformation() {
        init();

        LiOwnerDashboardProfile result = new LiOwnerDashboardProfile();

        if (ownersByService != null) {
            List<String> tmp = new ArrayList<String>();
            tmp.addAll(ownersByService.keySet());
            Collections.sort(tmp, String.CASE_INSENSITIVE_ORDER);
            result.setServices(tmp);
        }

        if (serviceByOwners != null) {
            List<List<String>> nameList = new ArrayList<List<String>>();
            nameList.add(OWNER_DASHBOARD_HEADER);

            List<String> tmp = new ArrayList<String>();
            // Rows follow the TreeMap order of owners while the owner list is re-sorted
            // case-insensitively, so the two orders can differ.
            for (ServiceOwner s : serviceByOwners.keySet()) {
                tmp.add(s.getName());
                List<String> l1 = new ArrayList<String>();
                l1.add(s.getName());
                // A null department is shown as "UNKNOWN" and a null manager as an empty string.
                l1.add(s.getDepartment() == null ? "UNKNOWN" : s.getDepartment());
                l1.add(convertListToString(serviceByOwners.get(s)));
                l1.add(s.getManager() == null ? "" : s.getManager());
                nameList.add(l1);
            }
            Collections.sort(tmp, String.CASE_INSENSITIVE_ORDER);
            result.setOwners(tmp);
            result.setOwnerSummary(nameList);
        }

        if (ownersByDepartments != null) {
            List<String> tmp = new ArrayList<String>();
            tmp.addAll(ownersByDepartments.keySet());
            Collections.sort(tmp, String.CASE_INSENSITIVE_ORDER);
            result.setDepartments(tmp);
        }

        return result;
    }

    /**
     * Loads from a fixed URL and discards the result; any failure is printed by loadOwners.
     */
    public static void main(String[] args) {
        String url = "http://owners-host.example:9020/";
        ServiceOwnerApi.setSource(url);
        ServiceOwnerApi.loadOwners();
    }

}
