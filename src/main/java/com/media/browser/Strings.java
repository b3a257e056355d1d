/*
 * Holds every user-interface label as a static field shared by all screens, filled either from a
 * saved string list or from built-in Russian text. loadStrings reads the list saved under "lng".
 * If that list is missing, unreadable or too short, it sets the built-ins and deletes the store.
 * loadLanguage splits a text file into lines, drops empty lines and lines containing '#', passes
 * each line through mme.convertText, saves the result under "lng" and applies it. A later
 * loadStrings then restores the same labels. Both methods map labels to list entries by fixed
 * positions 0 to 37.
 */
package com.media.browser;

import com.belvalin.StorageHelper;

class Strings {
    /**
     * Each label stays null until loadStrings or loadLanguage has run.
     */
    public static String addLabel;
    public static String musicLabel;
    public static String backLabel;
    public static String cancelLabel;
    public static String createPlaylistLabel;
    public static String deleteLabel;
    public static String phonePrompt;
    public static String playlistNamePrompt;
    public static String sectionPrompt;
    public static String urlPrompt;
    public static String errorLabel;
    public static String connectionError;
    public static String exitLabel;
    public static String filesLabel;
    public static String fontLabel;
    public static String languageLabel;
    public static String loadModeLabel;
    public static String lastStateLabel;
    public static String mainMenuLabel;
    public static String noChangesLabel;
    public static String newLabel;
    public static String okLabel;
    public static String settingsLabel;
    public static String spareLabel;
    public static String playLabel;
    public static String playlistLabel;
    public static String playlistsLabel;
    public static String minPlaylistSizeMessage;
    public static String quickJumpLabel;
    public static String addRecordLabel;
    public static String readerLabel;
    public static String saveLabel;
    public static String chooseTypeLabel;
    public static String sendLabel;
    public static String skinLabel;
    public static String sendQuoteSmsLabel;
    public static String standardLabel;
    public static String urlLabel;
    public static String videoLabel;
    
    /**
     * Every construction reloads all labels into the shared static fields.
     */
    public Strings() {
        loadStrings();
    }
    /**
	 * Loads the UI strings saved in the "lng" record store, or the built-in Russian ones.
	 */
    public static void loadStrings() {
        final int sc = 99;
        // This 99-slot array is replaced by the array that readStringList returns.
        String lang[] = new String[sc];
        String out[] = new String[sc*2];
        try {
            // Any failure reading the "lng" store, including a missing store or one of fewer than
            // 38 strings, falls through to the built-in Russian strings below.
            lang = StorageHelper.readStringList("lng");
            if (lang.length < 38) {
                throw new Exception("short lng");
            }
        } catch (final Exception e1) {
            // Built-in labels used when no usable saved list exists.
            okLabel = "OK";
            settingsLabel = "Настройки";
            quickJumpLabel = "Быстрый переход";
            standardLabel = "Стандарт";
            noChangesLabel = "Без Изменений";
            addLabel = "Добавить";
            addRecordLabel = "Доб.(Рекр.)";
            languageLabel = "Язык";
            saveLabel = "Сохранить";
            deleteLabel = "Удалить";
            newLabel = "НОВЫЙ";
            playLabel = "Играть/Читать";
            errorLabel = "Ошибка";
            loadModeLabel = "Вариант загрузки";
            skinLabel = "Скин";
            fontLabel = "Шрифт";
            sectionPrompt = "Введите номер раздела(1 раздел = 2.5кб)";
            playlistNamePrompt = "Введите имя плэйлиста";
            minPlaylistSizeMessage = "Минимальный размер плэйлиста - 3 пункта";
            lastStateLabel = "Последнее состояние";
            createPlaylistLabel = "Создать новый плэйлист";
            cancelLabel = "Отмена";
            backLabel = "Назад";
            playlistLabel = "Плэйлист";
            playlistsLabel = "Плэйлисты";
            mainMenuLabel = "Главное меню";
            filesLabel = "Файлы";
            musicLabel = "Музыка";
            videoLabel = "Видео";
            exitLabel = "Выход";
            readerLabel = "Ридер";
            urlLabel = "URL";
            urlPrompt = "Введите URL объекта";
            chooseTypeLabel = "Выберите тип";
            connectionError = "Ошибка соединения";
            phonePrompt = "Введите номер телефона";
            sendQuoteSmsLabel = "Отправка цитаты по SMS";
            sendLabel = "Отправить";
            // Removing the failed store means the next call finds no store and again uses these
            // built-ins. A failure to delete is ignored.
            try {
                StorageHelper.deleteRecordStore("lng");
            } catch (final Exception e) {
            }
            System.out.println("lngex=" + e1);
            // Returning here skips the positional mapping below.
            return;
        }
        // Each stored string is mapped by position, so the store must hold at least 38 entries in
        // this exact order.
        try {
            okLabel = lang[0];
            settingsLabel = lang[1];
            quickJumpLabel = lang[2];
            standardLabel = lang[3];
            noChangesLabel = lang[4];
            addLabel = lang[5];
            addRecordLabel = lang[6];
            languageLabel = lang[7];
            saveLabel = lang[8];
            deleteLabel = lang[9];
            newLabel = lang[10];
            playLabel = lang[11];
            errorLabel = lang[12];
            loadModeLabel = lang[13];
            skinLabel = lang[14];
            fontLabel = lang[15];
            sectionPrompt = lang[16];
            playlistNamePrompt = lang[17];
            minPlaylistSizeMessage = lang[18];
            lastStateLabel = lang[19];
            createPlaylistLabel = lang[20];
            cancelLabel = lang[21];
            backLabel = lang[22];
            playlistLabel = lang[23];
            playlistsLabel = lang[24];
            mainMenuLabel = lang[25];
            filesLabel = lang[26];
            musicLabel = lang[27];
            videoLabel = lang[28];
            exitLabel = lang[29];
            readerLabel = lang[30];
            urlLabel = lang[31];
            urlPrompt = lang[32];
            chooseTypeLabel = lang[33];
            connectionError = lang[34];
            phonePrompt = lang[35];
            sendQuoteSmsLabel = lang[36];
            sendLabel = lang[37];
            System.out.println("ok");
        } catch (final Exception e) {
            System.out.println("lngex1=" + e);
        }
    }
    /**
	 * Parses a language file (CR LF separated lines, '#' lines skipped),
	 * saves it to the "lng" record store and applies it.
	 */
    public static void loadLanguage(final String fn) {
        // The file is read whole and each line becomes one label in order, after empty lines and
        // lines containing '#' are dropped.
        System.out.println("LNG Loading: " + fn);
        final int sc = 99;
        String lang[] = new String[sc];
        String out[] = new String[sc*2];
        // The count starts at 1 because n line-end bytes split the text into n+1 lines. For
        // "A\r\nB" there are 2 line ends, giving 3 lines.
        int numLines = 1;
        byte[] b;
        try {
            // If the file cannot be read, the built-in labels are set as in loadStrings, except
            // that playLabel gets a different built-in text.
            b = StorageHelper.readFileBytes(fn);
        } catch (final Exception e) {
            System.out.println(e);
            okLabel = "OK";
            settingsLabel = "Настройки";
            quickJumpLabel = "Быстрый переход";
            standardLabel = "Стандарт";
            noChangesLabel = "Без Изменений";
            addLabel = "Добавить";
            addRecordLabel = "Доб.(Рекр.)";
            languageLabel = "Язык";
            saveLabel = "Сохранить";
            deleteLabel = "Удалить";
            newLabel = "НОВЫЙ";
            playLabel = "Загрузить";
            errorLabel = "Ошибка";
            loadModeLabel = "Вариант загрузки";
            skinLabel = "Скин";
            fontLabel = "Шрифт";
            sectionPrompt = "Введите номер раздела(1 раздел = 2.5кб)";
            playlistNamePrompt = "Введите имя плэйлиста";
            minPlaylistSizeMessage = "Минимальный размер плэйлиста - 3 пункта";
            lastStateLabel = "Последнее состояние";
            createPlaylistLabel = "Создать новый плэйлист";
            cancelLabel = "Отмена";
            backLabel = "Назад";
            playlistLabel = "Плэйлист";
            playlistsLabel = "Плэйлисты";
            mainMenuLabel = "Главное меню";
            filesLabel = "Файлы";
            musicLabel = "Музыка";
            videoLabel = "Видео";
            exitLabel = "Выход";
            readerLabel = "Ридер";
            urlLabel = "URL";
            urlPrompt = "Введите URL объекта";
            chooseTypeLabel = "Выберите тип";
            connectionError = "Ошибка соединения";
            phonePrompt = "Введите номер телефона";
            sendQuoteSmsLabel = "Отправка цитаты по SMS";
            sendLabel = "Отправить";
            // Deleting the store means a later loadStrings also falls back to the built-ins.
            try {
                StorageHelper.deleteRecordStore("lng");
            } catch (final Exception e1) {
                System.out.println("no RMS");
            }
            System.out.println("Rus lng");
            return;
        }
        // A CR or an LF ends a line, so a CR LF pair leaves an empty line that is dropped below.
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '\r' || b[i] == '\n') {
                numLines++;
            }
        }
        // Uses the platform default encoding; the lines are cut at char offsets of the decoded
        // text.
        final String text = new String(b).replace('\r', '\n');
        // Dropping the byte array frees it before the line arrays are built.
        b = null;
        // A single line, with no line end at all, keeps lang as 99 nulls and the replace call
        // below throws a NullPointerException.
        if (numLines > 1) {
            // Both arrays are sized to the counted lines. out receives only the kept lines, so it
            // never overflows.
            lang = new String[numLines];
            out = new String[numLines];
            int lineEnd = -1;
            int nLine = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    // The line starts just past the previous line end.
                    lang[nLine] = text.substring(lineEnd + 1, i);
                    nLine++;
                    lineEnd = i;
                }
            }
            // The text after the last line end becomes the final line; for "A\r\nB" this gives
            // lang = {"A", "", "B"}.
            lang[numLines - 1] = text.substring(lineEnd + 1, text.length());
        }
        // ids counts the kept lines and also gives the next free slot in out.
        int ids = 0;
        for (int i = 0; i < lang.length; i++) {
            // Backslashes become forward slashes before the filter, and the converted text is what
            // gets saved.
            lang[i] = lang[i].replace('\\', '/');

            // A line is dropped if it is empty or contains '#' at any position, not just at its
            // start. For {"# head", "OK", "", "Set"} the result is out = {"OK", "Set"} and ids =
            // 2.
            if ((lang[i].indexOf("#") < 0) && (lang[i].length() > 0)) {
                out[ids] = lang[i];
                ids++;
            }
        }
        // lang is rebuilt at exactly ids entries and filled with the converted lines in file
        // order.
        lang = new String[ids];
        for (int i = 0; i < ids; i++) {
            lang[i] = mme.convertText(out[i]);
        }
        try {
            // The list is saved before it is applied, so a later loadStrings reads these same
            // labels. A failed save is ignored and the labels still apply for this run.
            StorageHelper.saveStringList("lng", lang);
        } catch (final Exception e) {
        }
        // This path has no length check. With fewer than 38 kept lines, an
        // ArrayIndexOutOfBoundsException leaves the method after the earlier labels are set, and
        // the saved short list later makes loadStrings fall back to the built-ins.
        okLabel = lang[0];
        settingsLabel = lang[1];
        quickJumpLabel = lang[2];
        standardLabel = lang[3];
        noChangesLabel = lang[4];
        addLabel = lang[5];
        addRecordLabel = lang[6];
        languageLabel = lang[7];
        saveLabel = lang[8];
        deleteLabel = lang[9];
        newLabel = lang[10];
        playLabel = lang[11];
        errorLabel = lang[12];
        loadModeLabel = lang[13];
        skinLabel = lang[14];
        fontLabel = lang[15];
        sectionPrompt = lang[16];
        playlistNamePrompt = lang[17];
        minPlaylistSizeMessage = lang[18];
        lastStateLabel = lang[19];
        createPlaylistLabel = lang[20];
        cancelLabel = lang[21];
        backLabel = lang[22];
        playlistLabel = lang[23];
        playlistsLabel = lang[24];
        mainMenuLabel = lang[25];
        filesLabel = lang[26];
        musicLabel = lang[27];
        videoLabel = lang[28];
        exitLabel = lang[29];
        readerLabel = lang[30];
        urlLabel = lang[31];
        urlPrompt = lang[32];
        chooseTypeLabel = lang[33];
        connectionError = lang[34];
        phonePrompt = lang[35];
        sendQuoteSmsLabel = lang[36];
        sendLabel = lang[37];
        System.out.println("ok");
    }
}
