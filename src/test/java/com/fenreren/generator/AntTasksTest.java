/*
 * Runs the tasks through real Ant builds. Each test configures a Project from
 * src/test/ant/build.xml with input and output user properties, then runs named targets. The tests
 * check the written map, the BuildException messages and a property set by a nested task. The last
 * test calls GenerateAllMapFiles directly and checks its output folder.
 */
package com.fenreren.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenreren.generator.util.GenerateAllMapFiles;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tasks through Ant's own Project and a build file.
 */
public class AntTasksTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The user properties are set before configureProject reads the build file. Input is made
	 * absolute, and output always names app.map in this test's temporary folder.
	 */
	private Project project(String input) {
		Project project = new Project();
		project.init();
		project.setUserProperty("input", new File(input).getAbsolutePath());
		project.setUserProperty("output", new File(folder.getRoot(), "app.map").getPath());
		ProjectHelper.configureProject(project, new File("src/test/ant/build.xml"));
		return project;
	}

	@Test
	public void dalnoVexTaskWritesTheMapAndFailsOnAMissingInput() throws Exception {
		project("src/test/resources/app.elf").executeTarget("map");
		String map = new String(Files.readAllBytes(new File(folder.getRoot(), "app.map").toPath()));
		assertTrue(map.contains("startAddress=\"0x20000000\""));
		assertTrue(map.contains("name=\"thumb_add\" target=\"4\" value=\"0x08000018\""));

		// The same target on an input that does not exist must fail the build with this message.
		BuildException failure = assertThrows(BuildException.class,
				() -> project("src/test/resources/missing.elf").executeTarget("map"));
		assertEquals("Ends with errors", failure.getMessage());
	}

	@Test
	public void productTaskFailsTheBuildUnlessItHasAnErrorContainer() {
		// One Project serves both targets. After the first target fails, the container target must
		// finish without a BuildException, and its nested task sets container.ran.
		Project project = project("none");
		BuildException failure = assertThrows(BuildException.class, () -> project.executeTarget("product"));
		assertEquals("Terminated with errors", failure.getMessage());

		project.executeTarget("product-with-container");
		assertEquals("yes", project.getProperty("container.ran"));
	}

	@Test
	public void generateAllMapFilesWritesOneMapPerInput() {
		GenerateAllMapFiles.main(new String[0]);
		// Every entry of src/test/resources must have a map in outputmapfiles~, named after it
		// plus .map.
		for (File input : new File("src/test/resources").listFiles()) {
			assertTrue(input.getName(), new File("outputmapfiles~", input.getName() + ".map").isFile());
		}
	}
}
