-- The users table that ChatServer checks a login against when authMode=db.
CREATE DATABASE IF NOT EXISTS chat;
USE chat;
CREATE TABLE IF NOT EXISTS chat_users (
  username VARCHAR(21) PRIMARY KEY,
  password VARCHAR(64) NOT NULL,
  nickname VARCHAR(21),
  level INT NOT NULL DEFAULT 0
);
