#!/usr/bin/env bash
# Makes sure the machine's MariaDB (127.0.0.1:3306) runs with lower_case_table_names=1: starts it so
# when it is down, restarts it so when it runs without. The project's SQL writes the same table as
# ESTADONFE and EstadoNFe.
set -euo pipefail
lcn() { mariadb -uroot -N -e 'select @@lower_case_table_names' 2>/dev/null || true; }
[ "$(lcn)" = 1 ] && exit 0
if mariadb-admin -uroot ping >/dev/null 2>&1; then mariadb-admin -uroot shutdown; fi
while pgrep -x mariadbd >/dev/null; do sleep 0.5; done
install -d -o mysql -g mysql /run/mysqld
start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --lower-case-table-names=1
for i in $(seq 1 120); do [ "$(lcn)" = 1 ] && break; sleep 0.5; done
[ "$(lcn)" = 1 ]
