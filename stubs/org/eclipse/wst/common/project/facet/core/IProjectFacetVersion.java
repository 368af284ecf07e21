/*
 * Stand-in for the Web Tools Platform's faceted project API, which cannot be had outside Eclipse:
 * only the members that the plug-in and the example call.
 */
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacetVersion
{
    String getVersionString();
}
