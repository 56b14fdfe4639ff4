#!/usr/bin/env bash
# Starts the web cockpit (003_ixdeno on Eclipse RAP) at http://127.0.0.1:${COCKPIT_PORT:-10080}/cockpit
# (and the terminal page at /terminal): builds the project and the cockpit bundle, fetches xterm (npm)
# and the Equinox/RAP bundles (Maven Central) into target/cockpit, writes config.ini and runs Equinox.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/target/cockpit
port=${COCKPIT_PORT:-10080}
cd "$root"

mkdir -p "$out"
cp cockpit/package.json cockpit/package-lock.json "$out/"
npm ci --prefix "$out" --no-audit --no-fund --loglevel=error
mvn -B -q -DskipTests package
mvn -B -q -f cockpit/runtime.xml dependency:copy-dependencies -DoutputDirectory="$out/plugins"
cp target/br.com.ixdeno.cockpitrap_1.0.0.jar "$out/plugins/"

# a fresh configuration area each start: a stale extension registry would hide changed views
rm -rf "$out/configuration" && mkdir -p "$out/configuration"
{
  printf 'osgi.bundles='
  for jar in "$out"/plugins/*.jar; do
    case $(basename "$jar") in
      org.eclipse.osgi-*) continue ;;
      org.eclipse.equinox.common-*|org.apache.felix.scr-*) level=2 ;;
      org.eclipse.core.runtime-*|org.eclipse.equinox.event-*) level=3 ;;
      *) level=4 ;;
    esac
    printf 'reference:file:%s@%s:start,' "$jar" "$level"
  done | sed 's/,$//'
  printf '\nosgi.bundles.defaultStartLevel=4\nosgi.noShutdown=true\neclipse.ignoreApp=true\n'
  printf 'osgi.compatibility.bootdelegation=true\norg.osgi.service.http.port=%s\n' "$port"
} > "$out/configuration/config.ini"

exec java -Dorg.osgi.service.http.port="$port" -Dorg.eclipse.equinox.http.jetty.http.host=127.0.0.1 \
  -jar "$out"/plugins/org.eclipse.osgi-*.jar -configuration "$out/configuration" -consoleLog -clean
