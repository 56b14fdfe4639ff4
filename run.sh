#!/usr/bin/env bash
# Starts one of the project's programs with the built classes: ./run.sh <main class> [arguments]
# (build first with: mvn -B -DskipTests package)
here=$(cd "$(dirname "$0")" && pwd)
exec java --patch-module java.rmi="$here/target/activation-classes" \
  --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED \
  --add-exports java.xml/com.sun.org.apache.xerces.internal.impl.xpath.regex=ALL-UNNAMED \
  -Djavax.xml.transform.TransformerFactory=com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl \
  -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" "$@"
