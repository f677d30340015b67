#!/usr/bin/env bash
# Installs MariaDB when it is missing, starts it on localhost and creates the database and user
# that src/test/resources/jcdp.properties and example/jcdp.properties name.
set -e
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start || (mysqld_safe >/dev/null 2>&1 &)
fi
for i in $(seq 60); do
  mariadb-admin ping >/dev/null 2>&1 && break
  sleep 1
done
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS jcdp CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS jcdp_other CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'jcdp'@'localhost' IDENTIFIED BY 'jcdp';
GRANT ALL ON jcdp.* TO 'jcdp'@'localhost';
GRANT ALL ON jcdp_other.* TO 'jcdp'@'localhost';
SQL
echo "MariaDB is up on localhost:3306, databases jcdp and jcdp_other"
