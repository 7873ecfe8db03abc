package com.drarinor.domain;

/**
 * 机器人好友，对应本地数据库的 robots 表（只用到 username、nick、avatar）
 */
public class RobotUser extends User {
}
