/*
 * Holds the in-memory state of one editing project (its Project record, source list, clips, one
 * soundtrack and a few flags) and moves it between two databases. loadProject fills the lists from
 * the "subtitle", "source", "clip" and "soundtrack" tables by projectId, linking each clip to its
 * source through sourceId and to its subtitle text through its clip id. save writes everything
 * back by inserting or updating the project row, deleting the project's old child rows, then
 * reinserting sources, clips with their subtitles, and the audio, with clips pointed at the new
 * source ids by path. A project id of -2 marks a project not yet stored, and getInstance keeps one
 * manager per application Context.
 */
package com.lanlaza.app.kinemix.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.database.SubtitleDatabase;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.model.Source;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This is a Singleton per application Context.
 * 
 * 이 클래스는 프로젝트 작업을 관리합니다.
 */
public class ProjectManager {

	private static String tag = ProjectManager.class.getSimpleName();
	private final KinemixDatabase database;
	private final SubtitleDatabase subtitleDatabase;
	/**
	 * Keyed by application Context, so every Activity of the app gets the same manager and the
	 * same project state.
	 */
	private final static Hashtable<Context, ProjectManager> instances = new Hashtable<Context, ProjectManager>();
	private Project project; // 프로젝트
	/**
	 * The initial capacity of 16 matches the cap loadProject applies when reading source rows.
	 */
	private final List<Source> sources = new ArrayList<Source>(16);
	private final List<Clip> clips = new ArrayList<Clip>();
	private Audio audio; // 오디오 데이터
	/**
	 * Changed only through setChanged; clear, reset and loadProject (through reset) set it back to
	 * false, and nothing here compares content to decide it.
	 */
	private boolean changed; // 변경이 있는지..
	private int currentPosition;
	private String title;
	/**
	 * Not touched by clear or reset, so a lock survives loading another project.
	 */
	private boolean locked = false;

	public ProjectManager(Context context) {
		this.database = KinemixDatabase.getInstance(context);
		this.subtitleDatabase = SubtitleDatabase.getInstance(context);
	}

	/**
	 * 애플리케이션 Context에 해당하는 인스턴스를 반환합니다.
	 */
	public static ProjectManager getInstance(Context context) {
		// Normalising to the application Context makes calls from different Activities hit one
		// entry and keeps Activities out of the static table.
		Context keyContext= context.getApplicationContext();
		if (!instances.containsKey(keyContext))
			instances.put(keyContext, new ProjectManager(keyContext));
		return instances.get(keyContext);
	}

	/**
	 * Same effect as reset; title and locked keep their values.
	 */
	public final void clear() {
		this.project = null;
		this.sources.clear();
		this.clips.clear();
		this.audio = null;
		this.changed = false;
		this.currentPosition = 0;
	}

	public final void setVideoVolume(int videoVolume) {
		if (this.project != null) {
			this.project.setVideoVolume(videoVolume);
		}
	}

	public final void setAudio(Audio audio) {
		this.audio = audio;
	}

	/**
	 * 프로젝트에 대한 모든 리소스를 불러옵니다.
	 * 
	 * @param project DB에 저장되어 있는 프로젝트
	 */
	public final void loadProject(Project project) {
		// Lists are cleared only when a project is already held; with no project, sources or clips
		// set earlier stay and the loaded rows are appended to them.
		if (this.project != null) {
			reset();
		}
		this.project = project;

		// 새로만들기를 선택하고 들어온 경우
		if (this.project.getProjectId() == -2)
			return;

		// 불러온 프로젝트에 소속된 SourceId를 키로 하는 맵.
		final HashMap<Integer, Source> sourcemap = new HashMap<Integer, Source>();
		// 불러온 프로젝트에 소속된 자막데이터
		final HashMap<Integer, String> subtitleMap = new HashMap<Integer, String>();

		// 자막데이터를 subtitleDatabase로 부터 불러와 subtitleMap에 추가한다.
		Cursor subtitles = this.subtitleDatabase.query("subtitle",
				null, "projectId='" + project.getProjectId() + "'", null);
		if (subtitles != null) {
			while (subtitles.moveToNext()) {
				// A later row with the same clipId overwrites an earlier one, so each clip gets at
				// most one subtitle.
				int clipId = subtitles.getInt(subtitles.getColumnIndex("clipId"));
				String subtitle = subtitles.getString(subtitles.getColumnIndex("text"));
				subtitleMap.put(clipId, subtitle);
			}
			subtitles.close();
		}

		// sourceMap에 불러온 프로젝트에 소속된 Source객체를 키(source Id)-값의 쌍으로 집어넣는다.
		Cursor c = this.database.query("source", null, "projectId='" + project.getProjectId() + "'", null);
		if (c != null) {
			while (c.moveToNext()) {
				Source s = new Source(c);
				this.sources.add(s);
				// Keyed by the row's _id so the clip rows below can resolve their sourceId column.
				sourcemap.put(c.getInt(c.getColumnIndex("_id")), s);
				// Reading stops at 16 sources; clips that point at a source past the cap get a
				// null source.
				if (this.sources.size() == 16)
					break;
			}
			c.close();
		}

		// 위에서 DB로 부터 읽어온 프로젝트에 대한 소스와 자막데이터를 클립에 맵핑시킨다.
		c = this.database.query("clip",
				null, "projectId='" + this.project.getProjectId()+ "'", null);
		if (c != null) {
			while (c.moveToNext()) {
				// An unknown or skipped sourceId yields null from the map, and the clip is given a
				// null source.
				final Source source = sourcemap.get(c.getInt(c.getColumnIndex("sourceId")));
				final Clip clip = new Clip(c);
				clip.setSource(source);
				// save stores each clip's new row id as clipId, so this match depends on getClipId
				// returning that row id.
				if (subtitleMap.containsKey(clip.getClipId())) {
					clip.setSubtitle(subtitleMap.get(clip.getClipId()));
				}
				this.clips.add(clip);
			}
			c.close();
		}

		// 음원
		c = this.database.queryWithArgs("soundtrack", null,
				"projectId=?",
				new String[] { "" + project.getProjectId() },
				"_id DESC LIMIT 1");
		if (c != null) {
			// The query sorts by _id descending with LIMIT 1, so only the newest soundtrack row is
			// used; with no row, audio stays null.
			if (c.moveToFirst()) {
				this.audio = new Audio(c);
			}
			c.close();
		}
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Elements are copied into the manager's own list; the caller's list object is not kept.
	 */
	public final void setSources(List<Source> sources) {
		this.sources.clear();
		this.sources.addAll(sources);
	}

	public final void setChanged(boolean changed) {
		this.changed = changed;
	}

	public final void reset() {
		this.project = null;
		this.sources.clear();
		this.clips.clear();
		this.audio = null;
		this.changed = false;
		this.currentPosition = 0;
	}

	public final void setAudioVolume(int audioVolume) {
		if (this.project != null) {
			this.project.setAudioVolume(audioVolume);
		}
	}

	public final void setProject(Project project) {
		this.project = project;
	}

	/**
	 * Besides replacing the clips, the project duration is recomputed as the sum of the clip
	 * durations; with no project only the list changes.
	 */
	public final void setClips(List<Clip> clips) {
		this.clips.clear();
		this.clips.addAll(clips);
		if (this.project != null) {
			this.project.setDuration(getTotalDuration());
		}
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	/**
	 * 미디어가 모두 있는지 확인합니다.<br/>
	 * 하나라도 없으면 false를 반환합니다.
	 */
	public final boolean isMediaAvailable() {
		// An empty source list passes; one missing file makes the whole check false.
		for (Source s : this.sources) {
			File f = new File(s.getPath());
			if (!f.exists()) { return false; }
		}

		// Bundled audio and audio with a null path are not checked on disk.
		if ((this.audio != null && !this.audio.isBundle()) && this.audio.getPath() != null) {
			File f = new File(this.audio.getPath());
			if (!f.exists()) return false;
		}

		return true;
	}

	/**
	 * 프로젝트에 대한 변경사항을 저장합니다.
	 */
	public final synchronized boolean save() {

		// DB에 들어갈 Project객체에 대한 정보를 미리 지정해줍니다.
		final ContentValues values = new ContentValues();
		// A project must be loaded: project is dereferenced here without a null check.
		values.put("summary", project.getSummary());
		if (clips.size() > 0) {
			String path = clips.get(0).getSourcePath();
			int startTime = clips.get(0).getStartTime();
			values.put("thumb", String.format("file://%s?p=%d", path, startTime));
		}
		values.put("duration", project.getDuration());
		values.put("videoVol", project.getVideoVolume());
		values.put("audioVol", project.getAudioVolume());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String date = sdf.format(new Date());
		// createdAt is rewritten with the current local time on every save, updates included.
		values.put("createdAt", date);

		long rc;
		int projectId = project.getProjectId();

		// 프로젝트 ID 가 -2 일 경우는
		// 프로젝트 정보를 추가합니다.
		if (projectId == -2) {
			// 새로 추가될 프로젝트에 대한 아이디값을 반환받음
			projectId = (int) database.insert("project", values);
			// insert returns -1 on failure, which ends the save before any child rows are written.
			if (projectId == -1) { return false; }
		} else {
			// Only -1 from update2 is treated as failure; any other value proceeds.
			rc = database.update2("project", values, "_id='" + projectId + "'");
			if (rc == -1) { return false; }
			// Child rows are not diffed: all of the project's sources, clips and soundtrack rows,
			// plus its subtitles in the second database, are deleted and written again below.
			database.delete2("source", "projectId='" + projectId + "'");
			database.delete2("clip", "projectId='" + projectId + "'");
			database.delete2("soundtrack", "projectId='" + projectId + "'");
			subtitleDatabase.delete2("subtitle", "projectId='" + projectId + "'");
		}
		// Storing the new id means a second save updates this row instead of inserting another
		// project.
		project.setProjectId(projectId);

		// sources - 여기서 사용한 키값은 Source객체의 경로
		Map<String, Integer> keyMap = new HashMap<String, Integer>();
		// Two sources with the same path leave only the last inserted id in keyMap, and a failed
		// insert records -1.
		for (Source s : sources) {
			ContentValues v = new ContentValues();
			v.put("path", s.getPath());
			v.put("projectId", projectId);
			rc = database.insert("source", v);
			int key = (int) rc;
			keyMap.put(s.getPath(), key);
		}

		// clips - 클립정보와 자막을 저장합니다.
		for (Clip clip : clips) {

			// 클립 저장
			ContentValues v = new ContentValues();
			v.put("type", clip.getType().value);
			v.put("path", clip.getSourcePath());
			v.put("startTime", clip.getStartTime());
			v.put("endTime", clip.getEndTime());
			v.put("duration", clip.getDuration());
			v.put("groupId", clip.getGroupId());
			// A clip whose path matches no saved source gets a null sourceId, which loadProject
			// then resolves to a null source.
			v.put("sourceId", keyMap.get(clip.getSourcePath()));
			v.put("projectId", projectId);
			rc = database.insert("clip", v);
			// A failed clip insert skips that clip's subtitle, since there is no row id to attach
			// it to.
			if (rc == -1) { continue; }

			// 자막 저장
			ContentValues v1 = new ContentValues();
			v1.put("projectId", projectId);
			v1.put("clipId", rc);
			// Each inserted clip gets a subtitle row, even when its text is null.
			v1.put("text", clip.getSubtitle());
			this.subtitleDatabase.insert("subtitle", v1);
		}

		// SoundTrack - 음원
		if (this.audio != null) {
			Audio a = this.audio;
			ContentValues v = new ContentValues();
			v.put("path", a.getPath());
			v.put("type", a.getType());
			v.put("title", a.getTitle());
			v.put("artist", a.getArtist());
			v.put("duration", a.getDuration());
			v.put("offset", a.getOffset());
			v.put("thumb", a.getThumb());
			v.put("projectId", projectId);
			// The soundtrack insert result is not checked; save returns true either way.
			database.insert("soundtrack", v);
		}

		return true;
	}

	public final boolean hasProject() 	{
		return this.project != null;
	}

	public final Project getProject() {
		return this.project;
	}

	public final String getProjectThumb() {
		return this.project == null ? null : this.project.getThumb();
	}

	public final int getVideoVolume() {
		return this.project == null ? 0 : this.project.getVideoVolume();
	}

	public final int getAudioVolume() {
		return this.project == null ? 0 : this.project.getAudioVolume();
	}

	/**
	 * 현재 프로젝트의 클립 중 가장 큰 groupId를 반환합니다.
	 */
	public final int getLastGroupId() {
		int groupId = -1;
		// 얻어올 프로젝트가 없거나, 프로젝트 ID가 0보다 작으면(새로만들기 등) -1을 반환합니다.
		if (this.project == null || this.project.getProjectId() < 0) { return groupId; }
		// Reads from the database, not the in-memory clips, so clips added since the last save are
		// not considered; descending order with LIMIT 1 gives the largest groupId.
		Cursor groups = database.query(
						"clip",
						new String[] { "groupId" },
						"projectId='"
								+ this.project.getProjectId() + "'",	"groupId DESC LIMIT 1");

		if (groups != null) {
			if (groups.moveToFirst()) {
				groupId = groups.getInt(0);
			}
			groups.close();
		}
		// -1 when there is no project, the project is unsaved, or it has no clip rows.
		return groupId;
	}

	/**
	 * Returns the live list, so callers' edits change manager state directly and skip the duration
	 * update setClips does.
	 */
	public final List<Source> getSources() {
		return this.sources;
	}

	public final List<Clip> getClips() {
		return this.clips;
	}

	public final Audio getAudio() {
		return this.audio;
	}

	public final boolean hasAudio() {
		return this.audio != null;
	}

	/**
	 * 누적된 클립의 기간을 가져옵니다.
	 */
	public final int getTotalDuration() {
		int duration = 0;
		// For clip durations 1000, 2500 and 500 the total is 4000.
		for (Clip clip : this.clips) {
			duration += clip.getDuration();
		}
		Log.d(tag, "ProjectManager:getDuration " + duration);
		return duration;
	}

	public final boolean isChanged() {
		return this.changed;
	}

	public final int getCurrentPosition() {
		return this.currentPosition;
	}

	public final String getTitle() {
		return this.title;
	}

	public final boolean isLocked() {
		return this.locked;
	}
}
