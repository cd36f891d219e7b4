package cn.calnolor.memory.tool.csj;

/**
 * Per-ad reward details; RewardTool makes a fresh one for every loaded reward video.
 */
public class RewardAdvancedInfo {
}
