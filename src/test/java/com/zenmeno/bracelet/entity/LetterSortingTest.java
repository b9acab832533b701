package com.zenmeno.bracelet.entity;

import static org.junit.Assert.assertEquals;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.activity.RankingMemberActivity;
import com.zenmeno.bracelet.activity.adapter.SortAdapter;
import com.zenmeno.bracelet.entity.json.RankingMemberShowResultJson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The letter sorting of the group member list: sorted by the first letter of the pinyin, "#" last. */
@RunWith(RobolectricTestRunner.class)
public class LetterSortingTest {

    @Test
    @SuppressWarnings("unchecked")
    public void membersSortUnderTheInitialOfTheirNames() throws Exception {
        List<RankingMemberShowResultJson> members = new ArrayList<>();
        for (String[] name : new String[][] {{"张伟", "null"}, {"lily", ""}, {"王芳", "null"}, {"007", "null"}, {"李娜", "null"},
                {"g_Andy", "null"}}) {
            RankingMemberShowResultJson member = new RankingMemberShowResultJson();
            member.userName = name[0];
            member.remarksName = name[1];
            members.add(member);
        }
        // the list the member screen fills from the server's answer
        Method filledData = RankingMemberActivity.class.getDeclaredMethod("filledData", List.class);
        filledData.setAccessible(true);
        List<SortModel> list = (List<SortModel>) filledData.invoke(Robolectric.buildActivity(RankingMemberActivity.class).get(), members);
        Collections.sort(list, new PinyinComparator());

        List<String> sorted = new ArrayList<>();
        for (SortModel model : list) {
            sorted.add(model.getSortLetters() + " " + model.getName());
        }
        assertEquals(Arrays.asList("A Andy", "L lily", "L 李娜", "W 王芳", "Z 张伟", "# 007"), sorted);
        // the side bar's letter jumps to the first name under it
        SortAdapter adapter = new SortAdapter(Host.app(), list);
        assertEquals(3, adapter.getPositionForSection('W'));
        assertEquals(-1, adapter.getPositionForSection('B'));
        // the search box matches the pinyin of a name
        assertEquals("linalv", CharacterParser.getInstance().getSelling("李娜吕"));
    }
}
