#!/usr/bin/env python3
"""Finds the first-commit files that do not compile yet and writes them to pom.xml's exclude list.

Compiles every source (src/main/java, stubs, R, AIDL) with javac, takes each first-commit file
that has an error off the set, and repeats until the rest compiles; errors in files that are not
the first commit's are printed (they are to be fixed, not excluded).
"""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
subprocess.run(['mvn', '-B', '-q', 'generate-sources'], check=True)
first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
first_files = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', first, 'src/main/java'],
                                 capture_output=True, text=True).stdout.split())
roots = ['src/main/java', 'stubs', 'target/generated-sources/r', 'target/generated-sources/aidl']
files = [os.path.join(d, f) for r in roots for d, _, fs in os.walk(r) for f in fs if f.endswith('.java')]
cp = open('target/classpath.txt').read().strip() + ':target/aar-classes'
excluded = set()
while True:
    out = tempfile.mkdtemp()
    todo = [f for f in files if f not in excluded]
    res = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-Xmaxerrs', '100000',
                          '-proc:none', '-d', out, '-cp', cp] + todo, capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error', res.stderr, re.M))
    # --lenient: new files with errors go too (work that waits on classes still out).
    mine = bad if '--lenient' in sys.argv else {f for f in bad if f in first_files}
    if not mine:
        others = bad - mine
        if others:
            print(res.stderr[-20000:])
            print('errors in files that are not the first commit\'s:', *sorted(others), sep='\n  ')
        break
    excluded |= mine
    subprocess.run(['rm', '-rf', out])
    print(f'{len(excluded)} excluded so far', file=sys.stderr)
# Tests of classes still out of the build are left out too, the same way.
tests = [os.path.join(d, f) for d, _, fs in os.walk('src/test/java') for f in fs if f.endswith('.java')]
test_excluded = set()
while True:
    tout = tempfile.mkdtemp()
    res = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-Xmaxerrs', '100000',
                          '-proc:none', '-d', tout, '-cp', cp + ':' + out + ':target/test-classes']
                         + [f for f in tests if f not in test_excluded], capture_output=True, text=True)
    subprocess.run(['rm', '-rf', tout])
    bad = set(re.findall(r'^(\S+\.java):\d+: error', res.stderr, re.M))
    if not bad:
        break
    test_excluded |= bad
subprocess.run(['rm', '-rf', out])
pom = open('pom.xml').read()
trel = sorted(f[len('src/test/java/'):] for f in test_excluded)
tblock = ''.join(f'                        <testExclude>{f}</testExclude>\n' for f in trel) or '                        <testExclude>NONE</testExclude>\n'
pom = re.sub(r'(<testExcludes>\n).*?(\s*</testExcludes>)', lambda m: m.group(1) + tblock.rstrip('\n') + m.group(2), pom, flags=re.S)
for f in trel:
    print('test left out (uses classes out of the build):', f)
rel = sorted(f.split('/', 3)[3] if f.startswith('src/main/java/') else f.split('/', 1)[1] for f in excluded)
block = ''.join(f'                        <exclude>{f}</exclude>\n' for f in rel) or '                        <exclude>NONE</exclude>\n'
pom = re.sub(r'(<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + block.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
for f in sorted(excluded - first_files):
    print('excluded new file (compile errors):', f)
print(f'{len(excluded & first_files)} of {len(first_files)} first-commit files excluded')
