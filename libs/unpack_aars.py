#!/usr/bin/env python3
# Unpacks the AARs copied to target/aar-files: classes.jar and libs/*.jar go into target/classes,
# res/ and AndroidManifest.xml stay in target/aar/<file name>/. Jars in target/jar-files go into
# target/classes as well. Writes target/aar/aapt.args: "-S <res>" per AAR with resources, then
# "--extra-packages <their packages, colon-separated>", for the app's aapt step.
import glob, io, os, re, shutil, sys, zipfile

target = os.path.abspath(sys.argv[1])
classes, out = os.path.join(target, "classes"), os.path.join(target, "aar")
shutil.rmtree(out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)

def unjar(z):
    for e in z.infolist():
        if e.filename != "META-INF/MANIFEST.MF" and not e.is_dir():
            z.extract(e, classes)

args, pkgs = [], []
for aar in sorted(glob.glob(os.path.join(target, "aar-files", "*.aar"))):
    d = os.path.join(out, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(d)
        for n in z.namelist():
            if n == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", n):
                unjar(zipfile.ZipFile(io.BytesIO(z.read(n))))
    res = os.path.join(d, "res")
    if os.path.isdir(res) and any(os.scandir(res)):
        with open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8") as f:
            pkg = re.search(r'package="([^"]+)"', f.read()).group(1)
        args += ["-S", res]
        if pkg not in pkgs:
            pkgs.append(pkg)
for jar in sorted(glob.glob(os.path.join(target, "jar-files", "*.jar"))):
    unjar(zipfile.ZipFile(jar))
with open(os.path.join(out, "aapt.args"), "w") as f:
    f.write(" ".join(args + ["--extra-packages", ":".join(pkgs)]) + "\n")
