package com.eldanix.base.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * One sensitive word of the BadWords table, as sent in the content of push 852.
 */
@Getter
@Setter
public class QDBadWord {
    /**
     * Gson fills these fields by their names, so renaming one changes the JSON key it reads.
     */
    public String type;
    public String word;
    public int level;
}
