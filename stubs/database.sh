#!/usr/bin/env bash
# Stand-in for the SQL Server database: H2 in SQL Server mode as a TCP server on localhost:9092,
# loaded with the schema from app/NetTradeJava/sql and the sample rows from stubs/sample.sql.
cd "$(dirname "$0")/.."
h2=$HOME/.m2/repository/com/h2database/h2/2.3.232/h2-2.3.232.jar
[ -f "$h2" ] || mvn -q dependency:get -Dartifact=com.h2database:h2:2.3.232
java -cp "$h2" org.h2.tools.Server -tcp -tcpPort 9092 -ifNotExists &
sleep 3
url="$(grep ^url= app/NetTradeJava/conf/database.properties | cut -d= -f2-)"
java -cp "$h2" org.h2.tools.RunScript -url "$url" -user sa -script app/NetTradeJava/sql/schema.sql
java -cp "$h2" org.h2.tools.RunScript -url "$url" -user sa -script stubs/sample.sql
wait
