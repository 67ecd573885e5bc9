#!/bin/bash
# Starts the Eclipse 4.33 IDE workbench (jars from Maven Central) with this plug-in installed.
#   ./run.sh [WORKSPACE_DIR] [OTHER_BUNDLE.jar ...]      (headless: xvfb-run -a ./run.sh)
# needs: Java 17, Maven, GTK 3 (Debian: libgtk-3-0) and a display
set -eu
D=$(cd "$(dirname "$0")" && pwd); T=$D/target/ide; P=$T/plugins-$(uname -m)
WS=$(mkdir -p "${1:-$HOME/inspector-workspace}" && cd "${1:-$HOME/inspector-workspace}" && pwd); shift || true
PIN="org.eclipse.emf:org.eclipse.emf.common:2.47.0 org.eclipse.emf:org.eclipse.emf.ecore:2.44.0
 org.eclipse.emf:org.eclipse.emf.ecore.change:2.18.0 org.eclipse.emf:org.eclipse.emf.ecore.xmi:2.41.0"
DEPS="org.eclipse.platform:org.eclipse.ui.ide.application:1.5.500
 org.eclipse.platform:org.eclipse.swt.gtk.linux.$(uname -m):3.127.0
 org.eclipse.platform:org.eclipse.equinox.event:1.7.100 org.apache.felix:org.apache.felix.scr:2.2.12
 org.osgi:org.osgi.service.component:1.5.1 org.osgi:org.osgi.util.promise:1.3.0 org.osgi:org.osgi.util.function:1.2.0
 org.eclipse.platform:org.eclipse.equinox.launcher:1.6.900"
dep() { for c in $1; do IFS=: read -r g a v <<<"$c"
  echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version></dependency>"; done; }
# 1. the plug-in's bundle
mvn -q -B -f "$D/pom.xml" package -DskipTests
# 2. the workbench's jars, once; the few plain jars get OSGi manifests with bnd
if [ ! -e "$P/.done" ]; then
  rm -rf "$P"; mkdir -p "$T"
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>ide</artifactId><version>1</version>
<dependencyManagement><dependencies>$(dep "$PIN")</dependencies></dependencyManagement>
<dependencies>$(dep "$DEPS")</dependencies></project>" > "$T/pom.xml"
  mvn -q -B -f "$T/pom.xml" dependency:copy-dependencies -DoutputDirectory="$P"
  mvn -q -B -f "$T/pom.xml" dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory="$T"
  printf 'Export-Package: *;version=${Bundle-Version}\nImport-Package: *;resolution:=optional\n-noimportjava: true\n' > "$T/wrap.bnd"
  while read -r a bsn; do f=$(ls "$P"/$a-[0-9]*.jar); v=${f##*-}; v=${v%.jar}
    java -jar "$T"/biz.aQute.bnd-*.jar wrap -p "$T/wrap.bnd" -b $bsn -v $v -o "$f.tmp" "$f"; mv "$f.tmp" "$f"
  done <<'LIST'
batik-css org.apache.batik.css
batik-util org.apache.batik.util
batik-i18n org.apache.batik.i18n
batik-constants org.apache.batik.constants
xmlgraphics-commons org.apache.xmlgraphics
xml-apis-ext org.w3c.css.sac
commons-logging org.apache.commons.logging
commons-jxpath org.apache.commons.jxpath
LIST
  touch "$P/.done"
fi
# 3. config.ini: every jar that is a bundle (but the framework and the launcher), this plug-in, the given bundles
rm -rf "$T/conf"; mkdir -p "$T/conf"; B=
for j in "$P"/*.jar "$D"/target/org.welrano.inspectors-*.jar "$@"; do j=$(readlink -f "$j")
  unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || continue
  case ${j##*/} in org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue ;;
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s=@2:start ;;
    org.eclipse.core.runtime-*) s=@start ;; *) s= ;; esac
  B="$B${B:+,}reference:file:$j$s"
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' "$B" > "$T/conf/config.ini"
# 4. the workbench
export NO_AT_BRIDGE=1
exec java -Dorg.eclipse.swt.internal.SessionManagerDBus.disable=true -Dosgi.framework=file:$(ls "$P"/org.eclipse.osgi-[0-9]*.jar) \
  -jar "$(ls "$P"/org.eclipse.equinox.launcher-*.jar)" -configuration "file:$T/conf/" -data "$WS" -consoleLog -nosplash
