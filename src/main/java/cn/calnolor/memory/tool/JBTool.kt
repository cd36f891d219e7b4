/*
 * Declares an empty singleton object with no members.
 */
package cn.calnolor.memory.tool

object JBTool
