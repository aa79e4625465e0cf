package com.garbenor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbenor.core.PicUrlObject;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Filling objects from server JSON by the field annotations. */
public class JsonParseUtilsTest {

	@JsonImplementation(idJsonKey = "uid,id")
	public static class Member extends PicUrlObject {
		private static final long serialVersionUID = 1L;

		@JsonAnnotation(jsonKey = "is_leader,leader")
		public boolean leader;
		public int age;
		@JsonAnnotation(jsonKey = "childs", listItem = Member.class)
		public List<Member> childs;

		public Member(String id) {
			super(id);
		}
	}

	@Test
	public void buildsByAlternativeKeysAndNestedLists() throws Exception {
		JSONObject jo = new JSONObject("{\"uid\":\"9\",\"name\":\"Wang\",\"avatar\":\"a.png\",\"leader\":\"1\","
				+ "\"age\":\"41\",\"childs\":[{\"id\":\"10\",\"name\":\"Zhao\"}]}");
		Member m = JsonParseUtils.buildObject(Member.class, jo);
		assertEquals("9", m.getId());
		assertEquals("Wang", m.getName());
		assertEquals("a.png", m.getPicUrl());
		assertTrue(m.leader);
		assertEquals(41, m.age);
		assertEquals("10", m.childs.get(0).getId());
		assertEquals("Zhao", m.childs.get(0).getName());
	}
}
