#!/usr/bin/env python3
"""Android steps Maven can't do. usage: build-android.py BASEDIR TARGET  (exec-maven-plugin, generate-sources)
In:  TARGET/aars/main/*.aar (compile/runtime AARs), TARGET/aars/all/*.aar (incl. test scope, e.g. androidx.test:monitor)
Out: AAR classes.jar(+libs/*.jar) unpacked into TARGET/classes (test-only AARs: TARGET/test-classes);
     R.java for app + each AAR package with res/ in TARGET/generated-sources/r; TARGET/robolectric/resources.ap_;
     TARGET/generated-test-resources/robolectric/com/android/tools/test_config.properties"""
import os, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

AAPT = os.environ.get("AAPT", "/usr/bin/aapt")
FRAMEWORK = os.environ.get("FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk")
base, target = sys.argv[1], sys.argv[2]
j = os.path.join
manifest, app_res, app_assets = j(base, "src/main/AndroidManifest.xml"), j(base, "src/main/res"), j(base, "src/main/assets")
work, r_dir = j(target, "aar-unpacked"), j(target, "generated-sources/r")
apk, empty_assets = j(target, "robolectric/resources.ap_"), j(target, "robolectric/assets")
config = j(target, "generated-test-resources/robolectric/com/android/tools/test_config.properties")

def aars(sub):
    d = j(target, "aars", sub)
    return sorted(f for f in os.listdir(d) if f.endswith(".aar")) if os.path.isdir(d) else []

def unpack_aar(path, class_dest):
    """Unpack classes.jar and libs/*.jar into class_dest; return (package, res dir or None)."""
    out = j(work, os.path.basename(path)[:-4])
    with zipfile.ZipFile(path) as z:
        z.extractall(out)
    libs = j(out, "libs")
    jars = ["classes.jar"] + ([j("libs", f) for f in os.listdir(libs) if f.endswith(".jar")] if os.path.isdir(libs) else [])
    for jar in (j(out, x) for x in jars):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for e in z.infolist():
                    if not e.is_dir() and not e.filename.startswith("META-INF/"):
                        z.extract(e, class_dest)
    res = j(out, "res")
    has_res = os.path.isdir(res) and any(os.scandir(res))
    return ET.parse(j(out, "AndroidManifest.xml")).getroot().get("package"), (res if has_res else None)

shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(r_dir, ignore_errors=True)
for d in (work, j(target, "classes"), j(target, "test-classes"), r_dir, empty_assets, os.path.dirname(config)):
    os.makedirs(d, exist_ok=True)
main_aars = aars("main")
res_dirs, packages = [], []
for a in main_aars:
    pkg, res = unpack_aar(j(target, "aars/main", a), j(target, "classes"))
    if res:
        res_dirs.append(res)
        packages.append(pkg)
test_only = [a for a in aars("all") if a not in main_aars]
for a in test_only:
    unpack_aar(j(target, "aars/all", a), j(target, "test-classes"))

app_pkg = ET.parse(manifest).getroot().get("package")
cmd = [AAPT, "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK, "-S", app_res]  # first -S wins
for r in res_dirs:
    cmd += ["-S", r]
if os.path.isdir(app_assets):
    cmd += ["-A", app_assets]
extra = [p for p in dict.fromkeys(packages) if p != app_pkg]
if extra:
    cmd += ["--extra-packages", ":".join(extra)]
cmd += ["-J", r_dir, "-F", apk]
print("[build-android] main AARs: %d, test-only AARs: %d, res dirs: %d" % (len(main_aars), len(test_only), len(res_dirs)))
print("[build-android] " + " ".join(cmd), flush=True)
subprocess.run(cmd, check=True)

with open(config, "w") as f:
    f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
    f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
    f.write("android_merged_assets=%s\n" % os.path.abspath(app_assets if os.path.isdir(app_assets) else empty_assets))
    f.write("android_custom_package=%s\n" % app_pkg)
