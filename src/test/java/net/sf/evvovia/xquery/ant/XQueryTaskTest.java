package net.sf.evvovia.xquery.ant;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class XQueryTaskTest
{
    @Test
    public void runsQueryFromBuildFile() throws Exception
    {
        File result = new File("examples/result.xml");
        result.delete();
        Project p = new Project();
        p.init();
        // surefire sets a basedir system property, which would override the build file's
        p.setUserProperty("basedir", new File("examples").getAbsolutePath());
        ProjectHelper.configureProject(p, new File("examples/build.xml"));
        p.executeTarget(p.getDefaultTarget());

        String out = new String(Files.readAllBytes(result.toPath()), "UTF-8");
        // wrap="true" gives a result:sequence around the titles
        assertTrue(out, out.matches("(?s).*<result:sequence .*>Adaptive inclusion<.*</result:sequence>"));
    }
}
