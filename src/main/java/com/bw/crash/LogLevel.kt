/*
 * Five log severities, declared in ascending order from DEBUG to FATAL.
 */
package com.bw.crash

enum class LogLevel { DEBUG, INFO, WARNING, ERROR, FATAL }
