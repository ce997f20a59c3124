/*
 * Keeps per-language parallel arrays of song titles, raw resource ids and durations, and getData
 * turns the titles and resource ids into SongDTO lists keyed by language name. getData also stores
 * each list in a public static field, so those fields stay null until its first call and are
 * replaced by new lists on each later call.
 */
package com.bridaria.ringstudio;

import com.bridaria.ringstudio.utils.SongDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongsDTOCollection {

    /**
     * Entry i pairs with songResourceArrayEnglish[i] and songDurationArrayEnglish[i], so all three
     * arrays must keep the same order and the same eight entries.
     */
    public static String[] songArrayEnglish = new String[]{
            "Boulevard of broken dreams",
            "Cheap thrills Sia",
            "Summer of 69",
            "Father and Daughter",
            "Hello Little",
            "I get the",
            "My reputation",
            "Slow Piano"
    };
    /**
     * Four titles; the trailing comma after the last one adds no element.
     */
    public static String[] songArrayBangla = new String[]{
            "Dhakar Pola",
            "Bijli",
            "Local Bus",
            "Bangladesh",

    };
    public static String[] songArrayHindi = new String[]{
            "Dheere Dheere",
            "Hasino ka diwana",
            "Kheech meri photo",
            "Laila main Laila",
            "Saat Samundar paar"
    };
    public static String[] songArrayKorean = new String[]{
            "Gangnam Style"
    };
    public static int[] songResourceArrayEnglish = new int[]{
            R.raw.english_boulevard_of_broken_dreams,
            R.raw.english_cheap_thrills_sia,
            R.raw.english_summer_of_sixty_nine,
            R.raw.english_father_and_daughter,
            R.raw.english_hello_little,
            R.raw.english_i_get_the,
            R.raw.english_my_reputation,
            R.raw.english_slow_piano

    };
    /**
     * One value per English title, in the same order as songArrayEnglish.
     */
    public static int[] songDurationArrayEnglish = new int[] {
            30000,
            31000,
            25000,
            7000,
            30000,
            27000,
            17000,
            14000
    };
    public static int[] songResourceArrayBangla = new int[]{
            R.raw.bangla_dhakar_pola,
            R.raw.bangla_james,
            R.raw.bangla_local_bus,
            R.raw.bangla_shironamhin
    };
    public static int[] songDurationArrayBangla = new int[]{
            37000,
            30000,
            31000,
            40000
    };
    public static int[] songResourceArrayHindi = new int[]{
            R.raw.hindi_dheer_dheere,
            R.raw.hindi_hasino_ka_diwana,
            R.raw.hindi_kheech_meri_photo,
            R.raw.hindi_lila_me_laila,
            R.raw.hindi_saat_samundar_paar
    };
    public static int[] songDurationArrayHindi = new int[]{
            22000,
            30000,
            29000,
            32000,
            37000
    };
    public static int[] songResourceArrayKorean = new int[]{
            R.raw.korean_gangnam_style,
    };
    public static int[] songDurationArrayKorean = new int[]{
            30000,
    };

    /**
     * Each field points to the same list object that getData puts in the map, so a change made
     * through one shows in the other.
     */
    public static List<SongDTO> english,hindi,bangla,korean;

    public static HashMap<String, List<SongDTO>> getData() {
        // A HashMap does not keep insertion order, so iterating its keys may not give English,
        // Hindi, Bangla, Korean; callers needing a fixed order must impose it themselves.
        HashMap<String, List<SongDTO>> expandableListDetail = new HashMap<String, List<SongDTO>>();

        // Local list used only to supply the four key strings by index below; it is not returned.
        List<String> listDataHeader = new ArrayList<String>();
        listDataHeader.add("English");
        listDataHeader.add("Hindi");
        listDataHeader.add("Bangla");
        listDataHeader.add("Korean");

        english = new ArrayList<SongDTO>();
        // The loop length comes from the title array, so a resource array shorter than its titles
        // throws ArrayIndexOutOfBoundsException and any extra resources are skipped; for English,
        // eight titles give eight SongDTOs.
        for (int i=0;i<songArrayEnglish.length;i++){
            english.add(new SongDTO(songArrayEnglish[i],songResourceArrayEnglish[i]));
        }


        hindi = new ArrayList<SongDTO>();
        for (int j=0;j<songArrayHindi.length;j++){
            hindi.add(new SongDTO(songArrayHindi[j],songResourceArrayHindi[j]));
        }

        bangla = new ArrayList<SongDTO>();
        for (int k=0;k<songArrayBangla.length;k++){
            bangla.add(new SongDTO(songArrayBangla[k],songResourceArrayBangla[k]));
        }

        korean = new ArrayList<SongDTO>();
        for (int m=0;m<songArrayKorean.length;m++){
            korean.add(new SongDTO(songArrayKorean[m],songResourceArrayKorean[m]));
        }




        // The four keys are distinct, so each put adds a new entry and the map ends with four
        // lists.
        expandableListDetail.put(listDataHeader.get(0), english);
        expandableListDetail.put(listDataHeader.get(1), hindi);
        expandableListDetail.put(listDataHeader.get(2), bangla);
        expandableListDetail.put(listDataHeader.get(3), korean);
        return expandableListDetail;
    }
}
