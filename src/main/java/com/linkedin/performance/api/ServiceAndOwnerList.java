/*
 * A list type that adds no members to ArrayList; ServiceAndOwnerInfo is a generic type parameter,
 * so callers choose the element type.
 */
package com.linkedin.performance.api;

import java.util.ArrayList;

public class ServiceAndOwnerList<ServiceAndOwnerInfo>  extends ArrayList<ServiceAndOwnerInfo> {
}
