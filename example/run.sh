#!/usr/bin/env bash
# Builds the library and runs example/Example.java against the MariaDB that scripts/mariadb.sh starts.
set -e
cd "$(dirname "$0")/.."
bash scripts/mariadb.sh
mvn -B -q compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/example.cp
cp="target/classes:$(cat target/example.cp)"
javac -encoding UTF-8 -d target/example -cp "$cp" example/Example.java
java -cp "target/example:example:$cp" Example
