/*
 * Plain record of one game entry: five public string fields, each also exposed through a getter,
 * with no setters. toString prints every field as name='value', so a null field appears as
 * name='null'.
 */
package com.raldano.model;

public class Game {

    public String date;
    public String game_name;
    public String filepath;
    public String hint;
    public String version;


    public String getDate() {
        return date;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getHint() {
        return hint;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "Game{" +
                "date='" + date + '\'' +
                ", game_name='" + game_name + '\'' +
                ", filepath='" + filepath + '\'' +
                ", hint='" + hint + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
