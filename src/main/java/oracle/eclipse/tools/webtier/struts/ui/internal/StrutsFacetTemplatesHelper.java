/*
 * Adapts StrutsUtil to IFacetTemplatesHelper. The project and facet version given at construction
 * are kept and passed to StrutsUtil.getExistingTemplateFilesInProject on each call, so the list is
 * computed per call rather than stored.
 */
package oracle.eclipse.tools.webtier.struts.ui.internal;

import java.util.List;

import oracle.eclipse.tools.webtier.common.services.facet.ui.IFacetTemplatesHelper;
import oracle.eclipse.tools.webtier.struts.ui.util.StrutsUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Hands the delete confirmation dialog the Struts template files that the project holds.
 */
public class StrutsFacetTemplatesHelper implements IFacetTemplatesHelper
{
    private final IProject project;
    private final IProjectFacetVersion fv;

    public StrutsFacetTemplatesHelper( final IProject project,
                                       final IProjectFacetVersion fv )
    {
        this.project = project;
        this.fv = fv;
    }

    /**
     * The version decides which file set is looked for; the tests show 1.1 and 1.2 finding
     * different files in the same project.
     */
    public List<IFile> getExistingTemplateFiles()
    {
        return StrutsUtil.getExistingTemplateFilesInProject( this.project, this.fv );
    }
}
