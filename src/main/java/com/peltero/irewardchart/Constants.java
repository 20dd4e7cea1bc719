package com.peltero.irewardchart;

import android.os.Environment;

import java.io.File;

public final class Constants {

    /** Folder where SelectImageActivity saves cropped avatars, read back by file name. */
    public static final String CROPPED_IMAGES_PATH =
            new File(Environment.getExternalStorageDirectory(), "irewardchart/cropped_images").getAbsolutePath();

    /** Ids of the seeded tasks (res/raw/stm_db_sql_dump) a new child starts with, in chart order. */
    public static final String[] DEFAULT_TASKS = {
            "79fda7c05e4663a46a5aa94467b30fe2", // Make Bed
            "cbc065653a5377e4ac8523726e48eb75", // Brush Teeth
            "333d263975b30381d01ed1f243786eb2", // Homework
            "03812a3055567335ca071ff519b9b18a", // Be Kind
    };

    /** Ids of the seeded rewards (res/raw/stm_db_sql_dump) a new child is linked with. */
    public static final String[] DEFAULT_REWARDS = {
            "518911222ec34ad8bfb3141e51028200", // Ice Cream
            "31acb7902d6f49ac9eb5db3283d608a2", // Extra Screen Time
            "b8a1b56ac43b48df90cbeca0e3c4abaa", // Movie Night
            "ae4cca6ce0d44581995ab93cb4feec3e", // Trip to the Park
            "0849fa7e75c44952918f2924a78ab510", // Stay Up Late
            "693bcef92b654c208f9b389a9af66865", // New Toy
    };

    private Constants() {
    }
}
