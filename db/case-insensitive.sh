#!/usr/bin/env bash
# Restarts the machine's MariaDB (127.0.0.1:3306) with lower_case_table_names=1 unless it already
# runs so. The project's SQL writes the same table as ESTADONFE and EstadoNFe.
set -euo pipefail
[ "$(mariadb -uroot -N -e 'select @@lower_case_table_names')" = 1 ] && exit 0
mariadb-admin -uroot shutdown
while pgrep -x mariadbd >/dev/null; do sleep 0.5; done
start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --lower-case-table-names=1
for i in $(seq 1 60); do mariadb-admin -uroot ping >/dev/null 2>&1 && break; sleep 0.5; done
[ "$(mariadb -uroot -N -e 'select @@lower_case_table_names')" = 1 ]
