#!/usr/bin/env bash
# Installs and starts the local MariaDB server, and creates the databases and user that application.yml names
# (the tests' database gz_test anew each time).
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS gz CHARACTER SET utf8mb4;
DROP DATABASE IF EXISTS gz_test;
CREATE DATABASE gz_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'gz'@'localhost' IDENTIFIED BY 'gz';
GRANT ALL ON gz.* TO 'gz'@'localhost';
GRANT ALL ON gz_test.* TO 'gz'@'localhost';"
