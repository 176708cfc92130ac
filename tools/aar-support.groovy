// AAR support for a plain Maven build (run by gmavenplus-plugin, after dependency resolution):
//  1. unpacks every AAR dependency (maven-dependency-plugin can't: "No such archiver: 'aar'")
//     into ${aars.dir}/<groupId>.<artifactId>-<version>/;
//  2. points each AAR artifact at its classes.jar and marks it "added to class path", so that
//     kotlinc, javac and Surefire all get it, each in the AAR's own scope;
//  3. links src/main/res with the res/ of every compile/runtime AAR using aapt v1: R.java for the
//     app and for every AAR package (--extra-packages), and the resource package that Robolectric
//     loads (android_resource_apk in test_config.properties); the R.java folder becomes a source root.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

String prop(String name) {   // -Dname=... on the command line wins over the POM's <properties>
    String v = session.userProperties.getProperty(name) ?: project.properties.getProperty(name)
    if (v == null) throw new IllegalStateException("property ${name} is not set")
    return v
}

void unzip(File zip, File dest) {
    dest.deleteDir()
    dest.mkdirs()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath + File.separator)) return
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
        }
    }
}

File aarsDir = new File(prop('aars.dir'))
File genDir = new File(prop('gen.r.dir'))
File apOut = new File(prop('resource.apk'))
File base = project.basedir

def classesJarHandler = new DefaultArtifactHandler('aar')
classesJarHandler.extension = 'jar'
classesJarHandler.language = 'java'
classesJarHandler.addedToClasspath = true

List<File> resourceLibs = []
List extraJars = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    File dir = new File(aarsDir, "${a.groupId}.${a.artifactId}-${a.baseVersion}")
    File stamp = new File(dir, '.unpacked')
    if (!stamp.isFile() || stamp.lastModified() < a.file.lastModified()) {
        unzip(a.file, dir)
        stamp.text = a.id
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.isFile()) throw new IllegalStateException("${a.id}: no classes.jar")
    a.file = classes
    a.artifactHandler = classesJarHandler
    // jars an AAR bundles under libs/ join the class path too, in the AAR's scope
    new File(dir, 'libs').listFiles({ File f -> f.name.endsWith('.jar') } as FileFilter)?.sort()?.each { File j ->
        def extra = new DefaultArtifact(a.groupId, a.artifactId, a.versionRange, a.scope, 'jar',
                'libs-' + j.name[0..-5], classesJarHandler)
        extra.file = j
        extraJars << extra
    }
    if (a.scope in ['compile', 'runtime', 'provided', 'system']) resourceLibs << dir
}

if (extraJars) {
    // each later mojo recomputes project.artifacts from the resolved set (filtered by its scope):
    // add to that set, not to project.artifacts. This mojo resolved scope test, i.e. everything.
    project.resolvedArtifacts = new LinkedHashSet(project.artifacts + extraJars)
}

// aapt v1 does not know aapt2's <id name="x"/> shorthand of AndroidX values files
resourceLibs.each { dir ->
    File res = new File(dir, 'res')
    if (!res.isDirectory()) return
    res.eachDirMatch(~/values.*/) { vd ->
        vd.eachFileMatch(~/.*\.xml/) { f ->
            String t = f.getText('UTF-8')
            String u = t.replaceAll(/<id name="([^"]*)"\s*\/>/, '<item type="id" name="$1"/>')
            if (u != t) f.setText(u, 'UTF-8')
        }
    }
}

if (!new File(prop('aapt')).canExecute() || !new File(prop('framework.res')).isFile())
    throw new IllegalStateException("need ${prop('aapt')} and ${prop('framework.res')}: apt-get install aapt android-framework-res")

List<String> cmd = [prop('aapt'), 'package', '-f', '-m', '--auto-add-overlay',
                    '-M', new File(base, 'src/main/AndroidManifest.xml').path,
                    '-I', prop('framework.res'),
                    '-J', genDir.path, '-F', apOut.path,
                    '-S', new File(base, 'src/main/res').path]
// com.code.agora.R: the agora part of the app reads its own R (same resources)
List<String> packages = ['com.code.agora']
resourceLibs.each { dir ->
    File res = new File(dir, 'res')
    boolean hasRes = res.isDirectory() && res.list().length > 0
    if (hasRes) cmd += ['-S', res.path]
    def m = new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /<manifest[^>]*\spackage="([^"]+)"/
    File rTxt = new File(dir, 'R.txt')
    // an R class for every library with resources of its own or of its dependencies:
    // its classes.jar refers to <package>.R, which the AAR leaves out
    if (m.find() && (hasRes || rTxt.length() > 0)) packages << m.group(1)
}
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
File assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]

genDir.deleteDir(); genDir.mkdirs(); apOut.parentFile.mkdirs()
log.info('aapt: ' + cmd.join(' '))
Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
proc.inputStream.eachLine { log.info('aapt: ' + it) }
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed (exit ${proc.exitValue()})")

project.addCompileSourceRoot(genDir.path)
