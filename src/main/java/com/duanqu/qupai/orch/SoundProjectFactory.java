/*
 * Turns an editing Project into a SoundProject, a flat list of sample-timed file clips for audio
 * mixing. getSound lays the primary track's clips end to end in group 0 and caps the total
 * duration at durationLimit seconds. It then adds full-length audio-mix and MV background clips in
 * group 1, which rely on that duration already being set. Background sources share the weight left
 * over from the primary volume, and the dubbing track is mixed in only when the project has no
 * audio mix. Asset IDs are turned into bundles through the injected Client.
 */
package com.duanqu.qupai.orch;

import com.duanqu.qupai.asset.AssetBundle;
import com.duanqu.qupai.asset.AssetBundleAccess;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.orch.project.FileClip;
import com.duanqu.qupai.orch.project.SoundProject;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.Track;

/**
 * * 单独导出的音乐
 * 若有音效(mix),则最终音频由用户音效，MV声音，以及清唱的声音(dubbing)组成，
 * 此时用户所调剂的音量， 是用户声音，与音效的混音
 *
 */
public class SoundProjectFactory {

    /**
     * Group IDs written to each clip: primary-track clips go into group 0, while audio mix, MV
     * sound and dubbing all share group 1.
     */
    public static final int GROUP_PRIMARY = 0x0;
    public static final int GROUP_AUDIO_MIX = 0x1;


    /**
     * Resolves asset IDs to bundles; a null result makes the matching background source be
     * skipped.
     */
    public interface Client {

        AssetBundle resolveAssetBundle(AssetID audio_mix);
    }

    private final Client _Client;

    public SoundProjectFactory(final Client client) {

        _Client = client;
    }


    public static class SoundOptions {

        public final int sampleRate = 44100;
        /**
         * Maximum output length in seconds; with the fixed 44100 Hz rate the default 8 gives a cap
         * of 352800 samples.
         */
        public double durationLimit = 8;
    }

    private SoundProject newProject(final SoundOptions options) {

        final SoundProject project = new SoundProject();

        project.sampleRate = options.sampleRate;

        return project;
    }

    /**
     * Appends each clip of the track back to back from sample 0 and returns the end sample of the
     * last one, or 0 for an empty track. Milliseconds become samples by multiplying by the rate
     * before dividing by 1000: a 2500 ms clip at 44100 Hz spans 110250 samples, so the next clip
     * starts at 110250.
     */
    private long addTrack(final SoundProject project, final Track track, final float weight, final int group_id) {

        long start_time = 0;

        for (final Clip item : track.getClipIterable()) {

            final FileClip c = new FileClip();

            c.startTime = start_time;

            c.endTime = start_time + (item.getDurationMilli() * project.sampleRate / 1000);

            c.src = item.src;

            c.groupID = group_id;

            c.weight = weight;

            start_time = c.endTime;

            project.addClip(c);
        }


        return start_time;
    }

    public SoundProject getSound(final Project project, final SoundOptions options) {

        final long sample_count_limit = (long) (options.durationLimit * options.sampleRate);

        final float primary_volume = project.getResolvedPrimaryAudioVolume();

        final SoundProject sound = newProject(options);

        final long duration = addTrack(sound, project.getPrimaryTrack(), primary_volume, GROUP_PRIMARY);

        // Must be set before the background clips are added, since they take their end time from
        // it; a 10 s primary track is cut to the 352800-sample cap, while a 5 s track keeps its
        // 220500.
        sound.duration = Math.min(duration, sample_count_limit);

        // Background sources get the complement of the primary volume, so a primary volume of 0.7
        // leaves each of them a weight of about 0.3.
        addAudioMix(sound, 1 - primary_volume, project);

        addMVAudio(sound, 1 - primary_volume, project);

        if (project.getResolvedAudioMix() == null)
            addDubbingTrack(sound, 1 - primary_volume, project);
        return sound;
    }


    /**
     * @param sound 需添加音效（mix）的项目
     * @param weight 音效的混音权重
     * @param project 包含业务层的工程类
     */
    private void addAudioMix(final SoundProject sound, final float weight, final Project project) {
        /**
         * 从业务层工程类中获取AudioMix资源
         */
        final AssetID audio_mix = project.getResolvedAudioMix();
        if (audio_mix != null) {
            /**
             * 由AssetID得到AssetBundle
             */
            final AssetBundle asset = _Client.resolveAssetBundle(audio_mix);
            if (asset != null) {

                final FileClip c = new FileClip();

                c.startTime = 0;

                // The mix spans the whole output length, already capped by getSound.
                c.endTime = sound.duration;

                /**
                 * 取得音效资源的媒体路径
                 */
                c.src = asset.getMediaURIString();

                /**
                 * 音效累加到同一的组中
                 */
                c.groupID = GROUP_AUDIO_MIX;


                /**
                 * 弱音量大小
                 */
                c.weight = weight;


                sound.addClip(c);
            }
        }
    }

    /**
     * @param sound  需添加mv背景音乐的项目
     * @param weight mv背景音乐的混音权重
     * @param project 包含业务层的工程类
     */
    private void addMVAudio(final SoundProject sound, final float weight, final Project project) {
        /**
         * 判断mv使能标识位是否开启
         */
        if (project.getGeneratorMask() == -1){
            /**
             * 从业务层工程类中获取mv资源
             */
            final AssetID mv_effect = project.getVideoMV();
            // MV sound is added only when the generator mask equals -1 and the MV ID resolves to a
            // bundle; its clip, like the audio mix, covers sample 0 to the capped duration.
            if (mv_effect != null) {
                /**
                 * 由AssetID得到AssetBundle
                 */
                final AssetBundle mv_asset = _Client.resolveAssetBundle(mv_effect);
                if (mv_asset != null) {

                    final FileClip c = new FileClip();

                    c.startTime = 0;

                    c.endTime = sound.duration;

                    /**
                     * 取得mv中所使用的背景音乐
                     */
                    c.src = AssetBundleAccess.getMVSound(mv_asset);

                    /**
                     * mv音乐累加到同一的组中
                     */
                    c.groupID = GROUP_AUDIO_MIX;


                    /**
                     * 弱音量大小
                     */
                    c.weight = weight;


                    sound.addClip(c);

                }
            }

        }
    }

    /**
     * Adds the clips of the track with ID "dubbing" into the background group at the given weight,
     * starting at sample 0; a missing or empty track adds nothing. The end sample returned by
     * addTrack is not used here, so these clips leave sound.duration unchanged.
     */
    private void addDubbingTrack(final SoundProject sound, final float weight, final Project project) {
        Track track = project.getTrackByID("dubbing");
        if (track != null && !track.isEmpty()) {
            addTrack(sound, track, weight, GROUP_AUDIO_MIX);
        }

    }

}
