# Run by build/prepare.sh: what Android's manifest merger does for a device build, in small. The
# app's manifest takes the manifests of the AARs it ships (test-scoped ones left out): their
# permissions, features and queries, and their application's attributes and components, with
# components of one name (ComponentDiscoveryService, InitializationProvider) joined and their
# meta-data gathered. ${applicationId} becomes the package; tools: attributes are dropped.
import glob, os, re, sys, xml.etree.ElementTree as ET

A, T = '{http://schemas.android.com/apk/res/android}', '{http://schemas.android.com/tools}'
ET.register_namespace('android', A[1:-1])
app_manifest, aar_dir, pom, out = sys.argv[1:5]
root = ET.parse(app_manifest).getroot()
package = root.get('package')
tests = {a + '-' + v for a, v in re.findall(
    r'<artifactId>([^<]*)</artifactId><version>([^<]*)</version><type>aar</type><scope>test</scope>', open(pom).read())}


def merge(into, element):
    for name, value in element.attrib.items():
        into.attrib.setdefault(name, value)
    for child in element:
        key = child.get(A + 'name')
        same = [c for c in into if c.tag == child.tag and (c.get(A + 'name') == key if key else child.tag in ('application', 'queries'))]
        if same:
            merge(same[0], child)
        elif ET.tostring(child) not in [ET.tostring(c) for c in into]:
            into.append(child)


for path in sorted(glob.glob(os.path.join(aar_dir, '*', 'AndroidManifest.xml'))):
    if os.path.basename(os.path.dirname(path)) in tests:
        continue
    library = ET.fromstring(open(path).read().replace('${applicationId}', package))
    for sdk in library.findall('uses-sdk'):
        library.remove(sdk)
    library.attrib.clear()
    for element in library.iter():
        for name in [n for n in element.attrib if n.startswith(T)]:
            del element.attrib[name]
    merge(root, library)
ET.ElementTree(root).write(out, encoding='utf-8', xml_declaration=True)
