/*
 * Lets a wand user give portals animations on the server: recording keyframe animations, applying
 * quick preset motions, pausing and removing them, and building chains of portals that slide in a
 * loop. Each RemoteCallables entry point first resolves the target portal through findPortal,
 * refuses while another recording or chain is in the way, then edits the animation holder's
 * PortalAnimation and schedules a client sync. Recording state is not stored separately: a portal
 * counts as recording while the last driver in both of its holder's animation lists is a
 * NormalAnimation still marked as building. Chains are found again later only through portalTag
 * prefixes carrying the original portal's UUID, so tagging, scanning and dissolving must use the
 * same prefixes.
 */
package velretix.imm_ptl.peripheral.wand;

import com.google.common.collect.ImmutableList;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import velretix.imm_ptl.core.McHelper;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalExtension;
import velretix.imm_ptl.core.portal.PortalManipulation;
import velretix.imm_ptl.core.portal.PortalState;
import velretix.imm_ptl.core.portal.animation.DeltaUnilateralPortalState;
import velretix.imm_ptl.core.portal.animation.NormalAnimation;
import velretix.imm_ptl.core.portal.animation.PortalAnimation;
import velretix.imm_ptl.core.portal.animation.PortalAnimationDriver;
import velretix.imm_ptl.core.portal.animation.RotationAnimation;
import velretix.imm_ptl.core.portal.animation.TimingFunction;
import velretix.imm_ptl.core.portal.animation.UnilateralPortalState;
import velretix.q_misc_util.my_util.Vec2d;

public class PortalWandAnimation {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Upper clamp for one keyframe or one chain step, in ticks; at 20 ticks per second (the rate
     * formatSeconds assumes) this is 60 seconds.
     */
    public static final int MAX_KEYFRAME_TICKS = 1200;
    /**
     * Bounds on the number of portals in a chain, the doorway included; makeChain clamps to them,
     * and makeChainFromPortals refuses requests outside them.
     */
    public static final int MIN_CHAIN_SIZE = 2;
    public static final int MAX_CHAIN_SIZE = 16;
    // tag of the copies made for a chain, followed by the original portal's id
    public static final String CHAIN_TAG_PREFIX = "imm_ptl_wand_chain:";
    // tag of existing portals that were put into a chain (not copies): when the
    // chain is dissolved they are only untagged and stopped, not removed
    public static final String CHAIN_MEMBER_TAG_PREFIX = "imm_ptl_wand_chain_member:";
    // tag of the plain portals leading from a copy's far side back to the doorway
    public static final String CHAIN_RETURN_TAG_PREFIX = "imm_ptl_wand_chain_return:";
    // how far (in blocks) the return portal is pushed along its normal
    private static final double RETURN_PORTAL_NUDGE = 0.02;
    
    /**
     * Handlers for wand requests from a client. Each looks up the portal itself and tells the
     * player through system messages when it refuses, so invalid requests end in a message or log
     * line rather than an exception.
     */
    public static final class RemoteCallables {
        /**
         * Puts the portal into recording mode: any existing animation is cleared with the pose
         * kept, the portal is paused, its current pose becomes the reference for all later
         * keyframes, and an empty building animation is appended.
         */
        public static void startRecording(ServerPlayer player, UUID portalId) {
            Portal portal = findPortal(player, portalId);
            if (portal == null) {
                return;
            }
            
            // A portal that is already recording is refused here, because a second building
            // animation would no longer be the last driver that getRecordingHolder checks.
            if (getRecordingHolder(portal) != null) {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.already_recording"));
                return;
            }
            
            if (refuseIfInChain(player, portal)) {
                return;
            }
            
            // Clearing first leaves the building animation as the only and therefore last driver
            // in both lists, which is what getRecordingHolder checks.
            removeAnimationsKeepingPose(portal);
            
            PortalAnimation portalAnimation = portal.animation;
            
            // Paused so the recorded motion is not played while the player moves the portal into
            // the next keyframe pose.
            portalAnimation.setPaused(portal, true);
            
            PortalState currentState = portal.getPortalState();
            portalAnimation.thisSideReferenceState = UnilateralPortalState.extractThisSide(currentState);
            portalAnimation.otherSideReferenceState = UnilateralPortalState.extractOtherSide(currentState);
            
            NormalAnimation animation = new NormalAnimation.Builder()
                .phases(List.of())
                .loopCount(1)
                .startingGameTime(portal.getAnimationEffectiveTime())
                .isBuilding(true)
                .build();
            // The same animation object goes into both side lists; later edits replace each list's
            // last entry separately through setLast.
            portalAnimation.thisSideAnimations.add(animation);
            portalAnimation.otherSideAnimations.add(animation);
            
            portal.reloadAndSyncClusterToClientNextTick();
            
            player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.started"));
        }
        
        /**
         * Appends one keyframe holding the portal's current pose as a delta from the reference
         * captured by startRecording, so each phase stores an absolute offset from the start pose
         * rather than a step from the previous keyframe.
         */
        public static void addKeyframe(ServerPlayer player, UUID portalId, int durationTicks, boolean linear) {
            Portal portal = findPortal(player, portalId);
            if (portal == null) {
                return;
            }
            
            Portal recordingPortal = getRecordingHolderOrTell(player, portal);
            if (recordingPortal == null) {
                return;
            }
            
            PortalAnimation portalAnimation = recordingPortal.animation;
            
            UnilateralPortalState thisSideReference = portalAnimation.thisSideReferenceState;
            UnilateralPortalState otherSideReference = portalAnimation.otherSideReferenceState;
            
            if (thisSideReference == null || otherSideReference == null) {
                LOGGER.error("Recording portal has no reference state {}", recordingPortal);
                return;
            }
            
            // Duration is clamped to 1..1200 ticks; for example 0 becomes 1 and 5000 becomes 1200.
            int clampedTicks = Math.max(1, Math.min(MAX_KEYFRAME_TICKS, durationTicks));
            TimingFunction timingFunction = linear ? TimingFunction.linear : TimingFunction.easeInOutCubic;
            
            PortalState currentState = recordingPortal.getPortalState();
            
            // Both sides are recorded so that a moved destination is animated as well as the entry
            // face.
            DeltaUnilateralPortalState thisSideDelta = UnilateralPortalState.extractThisSide(currentState)
                .subtract(thisSideReference);
            DeltaUnilateralPortalState otherSideDelta = UnilateralPortalState.extractOtherSide(currentState)
                .subtract(otherSideReference);
            
            NormalAnimation thisSideAnimation = getBuildingAnimation(portalAnimation.thisSideAnimations);
            NormalAnimation otherSideAnimation = getBuildingAnimation(portalAnimation.otherSideAnimations);
            assert thisSideAnimation != null && otherSideAnimation != null;
            
            // NormalAnimation phases are immutable lists, so a new animation with the extra phase
            // replaces the building one at the end of the list; it stays marked as building so
            // recording continues.
            setLast(portalAnimation.thisSideAnimations, withPhases(
                thisSideAnimation,
                append(thisSideAnimation.phases, new NormalAnimation.Phase(clampedTicks, thisSideDelta, timingFunction)),
                true
            ));
            
            setLast(portalAnimation.otherSideAnimations, withPhases(
                otherSideAnimation,
                append(otherSideAnimation.phases, new NormalAnimation.Phase(clampedTicks, otherSideDelta, timingFunction)),
                true
            ));
            
            recordingPortal.reloadAndSyncClusterToClientNextTick();
            
            player.sendSystemMessage(Component.translatable(
                "imm_ptl.wand.animate.msg.keyframe_added",
                thisSideAnimation.phases.size() + 1,
                formatSeconds(clampedTicks)
            ), true);
        }
        
        /**
         * Drops the last keyframe of both sides and moves the portal back to the pose the
         * remaining last keyframe describes, or to the reference pose when none are left.
         */
        public static void undoKeyframe(ServerPlayer player, UUID portalId) {
            Portal portal = findPortal(player, portalId);
            if (portal == null) {
                return;
            }
            
            Portal recordingPortal = getRecordingHolderOrTell(player, portal);
            if (recordingPortal == null) {
                return;
            }
            
            PortalAnimation portalAnimation = recordingPortal.animation;
            
            NormalAnimation thisSideAnimation = getBuildingAnimation(portalAnimation.thisSideAnimations);
            NormalAnimation otherSideAnimation = getBuildingAnimation(portalAnimation.otherSideAnimations);
            assert thisSideAnimation != null && otherSideAnimation != null;
            
            if (thisSideAnimation.phases.isEmpty() || otherSideAnimation.phases.isEmpty()) {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.no_keyframes"), true);
                return;
            }
            
            // subList is a view of the old phase list; copying it into an ImmutableList gives the
            // new animation its own list.
            List<NormalAnimation.Phase> newThisSidePhases = thisSideAnimation.phases.subList(0, thisSideAnimation.phases.size() - 1);
            List<NormalAnimation.Phase> newOtherSidePhases = otherSideAnimation.phases.subList(0, otherSideAnimation.phases.size() - 1);
            
            setLast(portalAnimation.thisSideAnimations, withPhases(thisSideAnimation, ImmutableList.copyOf(newThisSidePhases), true));
            setLast(portalAnimation.otherSideAnimations, withPhases(otherSideAnimation, ImmutableList.copyOf(newOtherSidePhases), true));
            
            UnilateralPortalState thisSideReference = portalAnimation.thisSideReferenceState;
            UnilateralPortalState otherSideReference = portalAnimation.otherSideReferenceState;
            
            if (thisSideReference != null && otherSideReference != null) {
                // lastDelta returns identity for an empty list, so removing the only keyframe puts
                // the portal back exactly on the reference pose.
                recordingPortal.setPortalState(UnilateralPortalState.combine(
                    thisSideReference.apply(lastDelta(newThisSidePhases)),
                    otherSideReference.apply(lastDelta(newOtherSidePhases))
                ));
                // Applied to the whole cluster so the linked portals follow the moved pose.
                recordingPortal.rectifyClusterPortals(true);
            }
            
            recordingPortal.reloadAndSyncClusterToClientNextTick();
            
            player.sendSystemMessage(Component.translatable(
                "imm_ptl.wand.animate.msg.keyframe_removed",
                newThisSidePhases.size()
            ), true);
        }
        
        /**
         * Ends recording by expanding the recorded phases according to the finish mode and storing
         * them as a non-building animation, then unpauses the holder so it starts playing.
         */
        public static void finishRecording(ServerPlayer player, UUID portalId, String finishModeName) {
            Portal portal = findPortal(player, portalId);
            if (portal == null) {
                return;
            }
            
            Portal recordingPortal = getRecordingHolderOrTell(player, portal);
            if (recordingPortal == null) {
                return;
            }
            
            // Unknown mode names fall back to ONCE.
            FinishMode finishMode = FinishMode.parse(finishModeName);
            
            PortalAnimation portalAnimation = recordingPortal.animation;
            
            NormalAnimation thisSideAnimation = getBuildingAnimation(portalAnimation.thisSideAnimations);
            NormalAnimation otherSideAnimation = getBuildingAnimation(portalAnimation.otherSideAnimations);
            assert thisSideAnimation != null && otherSideAnimation != null;
            
            // A recording without keyframes is not finished; the player stays in recording mode
            // and can keep adding keyframes.
            if (thisSideAnimation.phases.isEmpty() || otherSideAnimation.phases.isEmpty()) {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.no_keyframes"));
                return;
            }
            
            List<NormalAnimation.Phase> finishedThisSidePhases = finishPhases(thisSideAnimation.phases, finishMode);
            List<NormalAnimation.Phase> finishedOtherSidePhases = finishPhases(otherSideAnimation.phases, finishMode);
            
            // LOOP and BACK_AND_FORTH both loop forever; only ONCE plays a single time.
            boolean loops = finishMode != FinishMode.ONCE;
            
            setLast(portalAnimation.thisSideAnimations, finished(thisSideAnimation, finishedThisSidePhases, loops));
            setLast(portalAnimation.otherSideAnimations, finished(otherSideAnimation, finishedOtherSidePhases, loops));
            
            // Called while the holder is still paused, before setPaused releases it.
            portalAnimation.setBackToPausingState(recordingPortal);
            portalAnimation.setPaused(recordingPortal, false);
            
            recordingPortal.reloadAndSyncClusterToClientNextTick();
            
            player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.finished"));
        }
        
        /**
         * Abandons the recording; removeAnimationsKeepingPose also drops the reference states and
         * unpauses, leaving the portal in whatever pose it has now.
         */
        public static void cancelRecording(ServerPlayer player, UUID portalId) {
            Portal portal = findPortal(player, portalId);
            if (portal == null) {
                return;
            }
            
            Portal recordingPortal = getRecordingHolderOrTell(player, portal);
            if (recordingPortal == null) {
                return;
            }
            
            removeAnimationsKeepingPose(recordingPortal);
            
            player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.cancelled"));
        }
        
        /**
         * Replaces the portal's animations with one preset driver. The type name must match a
         * QuickAnimation, while an unknown speed name falls back to NORMAL.
         */
        public static void quickAnimation(
            ServerPlayer player, UUID portalId, String typeName, String speedName
        ) {
            Portal portal = findPortal(player, portalId);
            if (portal == null) {
                return;
            }
            
            if (getRecordingHolder(portal) != null) {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.busy_recording"));
                return;
            }
            
            if (refuseIfInChain(player, portal)) {
                return;
            }
            
            QuickAnimation type = QuickAnimation.parse(typeName);
            Speed speed = Speed.parse(speedName);
            if (type == null) {
                LOGGER.error("Unknown quick animation {}", typeName);
                return;
            }
            
            removeAnimationsKeepingPose(portal);
            
            // Each preset starts at the portal's current animation time, so it begins from the
            // present pose instead of jumping partway into a cycle.
            long startTime = portal.getAnimationEffectiveTime();
            
            switch (type) {
                // SPIN rotates about the portal's own normal, so the portal turns within its
                // plane.
                case SPIN -> {
                    portal.addThisSideAnimationDriver(new RotationAnimation.Builder()
                        .setInitialOffset(Vec3.ZERO)
                        .setRotationAxis(portal.getNormal())
                        .setDegreesPerTick(speed.degreesPerTick)
                        .setStartGameTime(startTime)
                        .setEndGameTime(Long.MAX_VALUE)
                        .build());
                }
                // TURN rotates about the world vertical axis whatever the portal faces, with the
                // same open-ended time span as SPIN.
                case TURN -> {
                    portal.addThisSideAnimationDriver(new RotationAnimation.Builder()
                        .setInitialOffset(Vec3.ZERO)
                        .setRotationAxis(new Vec3(0, 1, 0))
                        .setDegreesPerTick(speed.degreesPerTick)
                        .setStartGameTime(startTime)
                        .setEndGameTime(Long.MAX_VALUE)
                        .build());
                }
                // FLOAT oscillates along world Y with an offset vector of 0.5 blocks; one cycle
                // lasts floatCycleTicks, for example 60 ticks at NORMAL speed.
                case FLOAT -> {
                    portal.addThisSideAnimationDriver(NormalAnimation.createOscillationAnimation(
                        new Vec3(0, 0.5, 0),
                        speed.floatCycleTicks,
                        startTime
                    ));
                }
                // GROW scales the size from 0.1 to 1 of the current size over growTicks with an
                // ease-in-out curve, for example 20 ticks at NORMAL.
                case GROW -> {
                    portal.addThisSideAnimationDriver(NormalAnimation.createSizeAnimation(
                        portal,
                        new Vec2d(0.1, 0.1),
                        new Vec2d(1, 1),
                        startTime,
                        speed.growTicks,
                        TimingFunction.easeInOutCubic
                    ));
                }
            }
            
            portal.reloadPortal();
            
            player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.applied"), true);
        }
        
        /**
         * Pauses or resumes playback. Recording portals are refused because recording relies on
         * the paused state set by startRecording.
         */
        public static void setPaused(ServerPlayer player, UUID portalId, boolean paused) {
            Portal portal = findPortal(player, portalId);
            if (portal == null) {
                return;
            }
            
            if (getRecordingHolder(portal) != null) {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.busy_recording"));
                return;
            }
            
            // A whole chain is paused or resumed at the same time (through any of its
            // portals), so that the copies stay lined up with each other.
            List<Portal> chain = getChainMembers(portal);
            // For a chain every member has its own NormalAnimation, so each is paused directly
            // instead of going through getAnimationHolder.
            if (!chain.isEmpty()) {
                for (Portal member : chain) {
                    member.animation.setPaused(member, paused);
                }
            }
            else {
                Portal animationHolder = portal.getAnimationHolder();
                if (animationHolder == null) {
                    player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.no_animation"), true);
                    return;
                }
                
                animationHolder.animation.setPaused(animationHolder, paused);
            }
            
            player.sendSystemMessage(Component.translatable(
                paused ? "imm_ptl.wand.animate.msg.paused" : "imm_ptl.wand.animate.msg.resumed"
            ), true);
        }
        
        /**
         * The checks run from most specific to least: a return portal is deleted outright, a chain
         * member dissolves its whole chain, and anything else just has its animations removed.
         */
        public static void removeAnimation(ServerPlayer player, UUID portalId) {
            Portal portal = findPortal(player, portalId);
            if (portal == null) {
                return;
            }
            
            // Return portals carry their own prefix, so getChainMembers would see no chain for
            // them; without this branch the wand would only clear their animations instead of
            // deleting them.
            if (isChainReturnPortal(portal)) {
                portal.remove(Entity.RemovalReason.KILLED);
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.return_removed"), true);
                return;
            }
            
            if (dissolveChain(portal)) {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.chain_removed"), true);
                return;
            }
            
            if (removeAnimationsKeepingPose(portal)) {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.removed"), true);
            }
            else {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.no_animation"), true);
            }
        }
        
        /**
         * Builds a chain from one portal: copies are spawned at consecutive steps from the doorway
         * in the given direction, all sharing the doorway's far side, and then every member is set
         * sliding.
         */
        public static void makeChain(
            ServerPlayer player, UUID portalId, String directionName, int count, int stepTicks
        ) {
            Portal portal = findPortal(player, portalId);
            if (portal == null) {
                return;
            }
            
            if (getRecordingHolder(portal) != null) {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.busy_recording"));
                return;
            }
            
            if (refuseIfInChain(player, portal)) {
                return;
            }
            
            ChainDirection direction = ChainDirection.parse(directionName);
            if (direction == null) {
                LOGGER.error("Unknown chain direction {}", directionName);
                return;
            }
            
            // The count is clamped to 2..16 and the step time to 1..1200 ticks; asking for 1
            // portal gives 2, asking for 40 gives 16.
            int chainSize = Math.max(MIN_CHAIN_SIZE, Math.min(MAX_CHAIN_SIZE, count));
            int ticksPerStep = Math.max(1, Math.min(MAX_KEYFRAME_TICKS, stepTicks));
            
            // Cleared before the doorway pose is read, so the copies are placed relative to the
            // pose the portal keeps.
            removeAnimationsKeepingPose(portal);
            
            PortalState doorwayState = portal.getPortalState();
            UnilateralPortalState doorwayThisSide = UnilateralPortalState.extractThisSide(doorwayState);
            UnilateralPortalState otherSide = UnilateralPortalState.extractOtherSide(doorwayState);
            Vec3 stepVec = direction.getStep(portal);
            
            List<Portal> members = new ArrayList<>();
            members.add(portal);
            
            // Starts at 1 because slot 0 is the doorway itself; copy i sits i steps away, for
            // example with a step of (0,3,0) copy 2 is 6 blocks above the doorway.
            for (int i = 1; i < chainSize; i++) {
                Portal copy = PortalManipulation.copyPortal(portal, Portal.ENTITY_TYPE);
                // The doorway's UUID in the tag is how getChainMembers, refuseIfInChain and
                // dissolveChain find this copy later.
                copy.portalTag = CHAIN_TAG_PREFIX + portal.getUUID();
                // Cluster binding is switched off on each copy before it is positioned and
                // spawned.
                PortalExtension.get(copy).bindCluster = false;
                copy.setPortalState(UnilateralPortalState.combine(
                    doorwayThisSide.apply(offsetDelta(stepVec.scale(i))),
                    otherSide
                ));
                McHelper.spawnServerEntity(copy);
                members.add(copy);
            }
            
            startChainAnimation(members, doorwayThisSide, stepVec, ticksPerStep);
            
            player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.chain_created", chainSize));
        }
        
        /**
         * Builds a chain from an explicit list of entries sent by the client, mixing existing
         * portals and new copies of the doorway that lead to given far sides. Every entry is
         * checked before anything is changed, so a refused request leaves no portal modified.
         */
        public static void makeChainFromPortals(
            ServerPlayer player, CompoundTag request, String directionName, int stepTicks
        ) {
            if (!PortalWandInteraction.checkPermission(player)) {
                return;
            }
            
            ChainDirection direction = ChainDirection.parse(directionName);
            if (direction == null) {
                LOGGER.error("Unknown chain direction {}", directionName);
                return;
            }
            
            int ticksPerStep = Math.max(1, Math.min(MAX_KEYFRAME_TICKS, stepTicks));
            
            // Expects an "entries" list; each entry has either a "portal" UUID string or an
            // "otherSide" compound describing a far side.
            ListTag entries = request.getListOrEmpty("entries");
            if (entries.size() < MIN_CHAIN_SIZE) {
                player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.chain_pick_more"));
                return;
            }
            if (entries.size() > MAX_CHAIN_SIZE) {
                player.sendSystemMessage(Component.translatable(
                    "imm_ptl.wand.animate.msg.chain_too_many", MAX_CHAIN_SIZE
                ));
                return;
            }
            
            // Each entry is either an existing portal (reused and moved into its slot)
            // or a far side for which a fresh copy of the doorway is made.
            List<Portal> members = new ArrayList<>();
            // null for the existing portals, otherwise the far side of the copy to make
            List<UnilateralPortalState> farSides = new ArrayList<>();
            Set<UUID> seenClusterPortals = new HashSet<>();
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag entry = entries.getCompoundOrEmpty(i);
                String portalIdStr = entry.getStringOr("portal", "");
                if (!portalIdStr.isEmpty()) {
                    UUID id;
                    try {
                        id = UUID.fromString(portalIdStr);
                    } catch (IllegalArgumentException e) {
                        LOGGER.error("Bad portal id in chain request {}", portalIdStr);
                        return;
                    }
                    
                    Portal current = findPortal(player, id);
                    if (current == null) {
                        return;
                    }
                    
                    if (getRecordingHolder(current) != null) {
                        player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.busy_recording"));
                        return;
                    }
                    
                    if (refuseIfInChain(player, current)) {
                        return;
                    }
                    
                    // at most one portal of each cluster in the whole chain
                    List<UUID> clusterIds = new ArrayList<>();
                    PortalExtension.forClusterPortals(current, p -> clusterIds.add(p.getUUID()));
                    for (UUID clusterId : clusterIds) {
                        // Set.add returns false on a repeat, so picking two portals from one
                        // cluster (for example a portal and its reverse) is refused.
                        if (!seenClusterPortals.add(clusterId)) {
                            player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.chain_same_cluster"));
                            return;
                        }
                    }
                    
                    members.add(current);
                    farSides.add(null);
                }
                else {
                    // The first entry is the doorway and the template for every copy, so it must
                    // be an existing portal.
                    if (i == 0) {
                        player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.chain_doorway_here"));
                        return;
                    }
                    
                    UnilateralPortalState farSide = UnilateralPortalState.fromTag(
                        entry.getCompoundOrEmpty("otherSide")
                    );
                    // Written as negated comparisons so a NaN width or height also fails, since
                    // NaN > 0.001 is false; the far side's dimension must also exist on the
                    // server.
                    if (player.level().getServer().getLevel(farSide.dimension()) == null ||
                        !(farSide.width() > 0.001) || !(farSide.height() > 0.001)
                    ) {
                        LOGGER.error("Bad far side in chain request {}", entry);
                        player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.portal_missing"));
                        return;
                    }
                    members.add(null);
                    farSides.add(farSide);
                }
            }
            
            // Safe to read as a portal because the check above refuses a first entry without a
            // portal id.
            Portal doorway = members.get(0);
            for (Portal member : members) {
                if (member != null) {
                    removeAnimationsKeepingPose(member);
                }
            }
            
            // Read after the animations are cleared, so slots are measured from the doorway's
            // resting pose.
            UnilateralPortalState doorwayThisSide = UnilateralPortalState.extractThisSide(doorway.getPortalState());
            Vec3 stepVec = direction.getStep(doorway);
            
            int copyCount = 0;
            for (int i = 0; i < members.size(); i++) {
                // Slot i is i steps from the doorway, the same layout makeChain uses.
                UnilateralPortalState slot = doorwayThisSide.apply(offsetDelta(stepVec.scale(i)));
                Portal member = members.get(i);
                
                if (member == null) {
                    UnilateralPortalState farSide = farSides.get(i);
                    Portal copy = PortalManipulation.copyPortal(doorway, Portal.ENTITY_TYPE);
                    copy.portalTag = CHAIN_TAG_PREFIX + doorway.getUUID();
                    PortalExtension.get(copy).bindCluster = false;
                    // The copy starts from the doorway's settings, so stretch, shear and depth
                    // skew are reset to neutral values for a far side that was given only by its
                    // own state.
                    copy.setHeightStretch(1);
                    copy.setShear(0);
                    copy.setDepthSkew(0, 0, 1);
                    copy.setDestDim(farSide.dimension());
                    // The copy gets the slot as its entry face and the requested far side as its
                    // destination, with the destination dimension set just before.
                    copy.setPortalState(UnilateralPortalState.combine(slot, farSide));
                    McHelper.spawnServerEntity(copy);
                    members.set(i, copy);
                    copyCount++;
                    
                    // a portal from the far side back to the doorway
                    spawnReturnPortal(copy, doorwayThisSide, farSide, doorway.getUUID());
                }
                else {
                    // The doorway is left untagged because its own UUID is the chain id the other
                    // members' tags point to.
                    if (i > 0) {
                        // tagged so that the chain can find it and dissolve it later
                        member.portalTag = CHAIN_MEMBER_TAG_PREFIX + doorway.getUUID();
                    }
                    
                    // Existing portals keep their own destination and only their entry face moves
                    // into the slot; the cluster is then brought along.
                    UnilateralPortalState otherSide = UnilateralPortalState.extractOtherSide(member.getPortalState());
                    member.setPortalState(UnilateralPortalState.combine(slot, otherSide));
                    member.rectifyClusterPortals(true);
                }
            }
            
            startChainAnimation(members, doorwayThisSide, stepVec, ticksPerStep);
            
            // The message names only the member count when no copies were made, otherwise it also
            // names how many copies were spawned.
            player.sendSystemMessage(copyCount == 0
                ? Component.translatable("imm_ptl.wand.animate.msg.chain_created_different", members.size())
                : Component.translatable("imm_ptl.wand.animate.msg.chain_created_with_copies", members.size(), copyCount)
            );
        }
        
    }
    
    // Every member slides linearly along the whole chain length and loops forever;
    // the members are staggered by one step each.
    private static void startChainAnimation(
        List<Portal> members, UnilateralPortalState doorwayThisSide, Vec3 stepVec, int ticksPerStep
    ) {
        // Members must be in slot order, index 0 at the doorway, because the start-time offset
        // below depends on the index.
        int chainSize = members.size();
        
        // the slide starts one step before the doorway
        UnilateralPortalState base = doorwayThisSide.apply(offsetDelta(stepVec.scale(-1)));
        // Every member shares one phase that covers the whole chain length, chainSize steps in
        // chainSize * ticksPerStep ticks, so each member moves one step per ticksPerStep ticks.
        NormalAnimation.Phase slide = new NormalAnimation.Phase(
            (long) ticksPerStep * chainSize,
            offsetDelta(stepVec.scale(chainSize)),
            TimingFunction.linear
        );
        
        for (int i = 0; i < chainSize; i++) {
            Portal member = members.get(i);
            PortalAnimation portalAnimation = member.animation;
            // All members share one base, so their deltas come from the same line and only their
            // start times differ.
            portalAnimation.thisSideReferenceState = base;
            portalAnimation.otherSideReferenceState = UnilateralPortalState.extractOtherSide(member.getPortalState());
            // started (i + 1) steps ago, so each member begins at its own slot
            long startTime = member.getAnimationEffectiveTime() - (long) (i + 1) * ticksPerStep;
            portalAnimation.thisSideAnimations.add(new NormalAnimation.Builder()
                .phases(List.of(slide))
                .startingGameTime(startTime)
                .infiniteLoop()
                .build());
            // Each member syncs its own cluster because members are separate entities, copies
            // included.
            member.reloadAndSyncClusterToClientNextTick();
        }
    }
    
    /**
     * How a finished recording continues once its last keyframe is reached.
     */
    public enum FinishMode {
        ONCE,
        LOOP,
        BACK_AND_FORTH;
        
        static FinishMode parse(String s) {
            try {
                return FinishMode.valueOf(s.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return ONCE;
            }
        }
    }
    
    /**
     * Preset motions for quickAnimation; parse gives null for unknown names so the caller can
     * refuse them.
     */
    public enum QuickAnimation {
        SPIN, TURN, FLOAT, GROW;
        
        @Nullable
        static QuickAnimation parse(String s) {
            try {
                return QuickAnimation.valueOf(s.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }
    
    public enum ChainDirection {
        UP, DOWN, LEFT, RIGHT;
    
        /**
         * One step is a full portal height or width along the portal's own axes, so neighbouring
         * members meet edge to edge; for a portal 3 wide, RIGHT gives axisW scaled by 3.
         */
        Vec3 getStep(Portal portal) {
            return switch (this) {
                case UP -> portal.getAxisH().scale(portal.getHeight());
                case DOWN -> portal.getAxisH().scale(-portal.getHeight());
                case LEFT -> portal.getAxisW().scale(-portal.getWidth());
                case RIGHT -> portal.getAxisW().scale(portal.getWidth());
            };
        }
        
        @Nullable
        static ChainDirection parse(String s) {
            try {
                return ChainDirection.valueOf(s.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }
    
    /**
     * Per-speed settings: rotation degrees per tick for SPIN and TURN, ticks per FLOAT cycle, and
     * ticks for a GROW; faster speeds have larger degrees and shorter cycles.
     */
    public enum Speed {
        SLOW(0.5, 120, 40),
        NORMAL(2, 60, 20),
        FAST(6, 30, 10);
        
        final double degreesPerTick;
        final int floatCycleTicks;
        final int growTicks;
        
        Speed(double degreesPerTick, int floatCycleTicks, int growTicks) {
            this.degreesPerTick = degreesPerTick;
            this.floatCycleTicks = floatCycleTicks;
            this.growTicks = growTicks;
        }
        
        /**
         * Unknown speed names fall back to NORMAL.
         */
        static Speed parse(String s) {
            try {
                return Speed.valueOf(s.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return NORMAL;
            }
        }
    }
    
    /**
     * Returns the portal's animation holder only if both of its side lists end in a building
     * animation; a holder with one building side does not count as recording.
     */
    @Nullable
    public static Portal getRecordingHolder(Portal portal) {
        Portal animationHolder = portal.getAnimationHolder();
        if (animationHolder == null) {
            return null;
        }
        
        if (getBuildingAnimation(animationHolder.animation.thisSideAnimations) == null) {
            return null;
        }
        
        if (getBuildingAnimation(animationHolder.animation.otherSideAnimations) == null) {
            return null;
        }
        
        return animationHolder;
    }
    
    /**
     * Returns -1 when the portal is not recording and 0 when it is recording with no keyframes
     * yet, so callers can tell the two apart.
     */
    public static int getRecordedKeyframeCount(Portal portal) {
        Portal recordingHolder = getRecordingHolder(portal);
        if (recordingHolder == null) {
            return -1;
        }
        
        NormalAnimation buildingAnimation = getBuildingAnimation(recordingHolder.animation.thisSideAnimations);
        return buildingAnimation == null ? -1 : buildingAnimation.phases.size();
    }
    
    // The id of the original portal of the chain the portal belongs to (null if it's
    // not a copy or borrowed member). Both the copies and the borrowed portals carry
    // it in their tag; the original itself has no such tag.
    @Nullable
    public static UUID getChainOriginalId(Portal portal) {
        // Copies and borrowed members both point back to the original through their tags; a
        // malformed UUID after either prefix gives null as if untagged.
        String tag = portal.portalTag;
        if (tag == null) {
            return null;
        }
        
        String uuidStr;
        if (tag.startsWith(CHAIN_TAG_PREFIX)) {
            uuidStr = tag.substring(CHAIN_TAG_PREFIX.length());
        }
        else if (tag.startsWith(CHAIN_MEMBER_TAG_PREFIX)) {
            uuidStr = tag.substring(CHAIN_MEMBER_TAG_PREFIX.length());
        }
        else {
            return null;
        }
        
        try {
            return UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * Borrowed members were existing portals placed into a chain, as opposed to copies spawned for
     * it.
     */
    private static boolean isBorrowedChainMember(Portal portal) {
        return portal.portalTag != null && portal.portalTag.startsWith(CHAIN_MEMBER_TAG_PREFIX);
    }
    
    // The portals of the chain: the original first (if found), then the copies and
    // borrowed members. Empty if the portal is not part of a chain.
    public static List<Portal> getChainMembers(Portal portal, Iterable<? extends Entity> allEntities) {
        // A portal without a chain tag is treated as a possible original, so its own UUID becomes
        // the chain id searched for.
        UUID originalId = getChainOriginalId(portal);
        UUID chainId = originalId != null ? originalId : portal.getUUID();
        String copyTag = CHAIN_TAG_PREFIX + chainId;
        String memberTag = CHAIN_MEMBER_TAG_PREFIX + chainId;
        
        Portal original = null;
        List<Portal> taggedMembers = new ArrayList<>();
        for (Entity entity : allEntities) {
            // Only the portal's own level is scanned. Return portals have their own prefix and
            // never match here. The tagged members come in entity iteration order, not slot order.
            if (entity instanceof Portal p && !p.isRemoved()) {
                if (copyTag.equals(p.portalTag) || memberTag.equals(p.portalTag)) {
                    taggedMembers.add(p);
                }
                else if (p.getUUID().equals(chainId)) {
                    original = p;
                }
            }
        }
        
        // An original with no tagged members left does not count as a chain, so the list is empty
        // and the original is not returned.
        if (taggedMembers.isEmpty()) {
            return List.of();
        }
        
        List<Portal> result = new ArrayList<>();
        if (original != null) {
            result.add(original);
        }
        result.addAll(taggedMembers);
        return result;
    }
    
    /**
     * Scans every entity of the portal's server level; the cast assumes this runs on the server
     * side.
     */
    private static List<Portal> getChainMembers(Portal portal) {
        return getChainMembers(portal, ((ServerLevel) portal.level()).getAllEntities());
    }
    
    // Tells the player and returns true if the portal is part of a chain.
    private static boolean refuseIfInChain(ServerPlayer player, Portal portal) {
        // Used before starting any new animation or chain, so a portal belongs to at most one
        // chain and is not given a second animation.
        if (getChainMembers(portal).isEmpty()) {
            return false;
        }
        player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.chain_busy"));
        return true;
    }
    
    // Removes the whole chain and puts the original portal back at the doorway.
    // Returns false if the portal is not part of a chain.
    private static boolean dissolveChain(Portal portal) {
        // The original, when present, is the only member whose UUID equals the chain id, so it is
        // told apart in the loop below by UUID and not by position.
        List<Portal> members = getChainMembers(portal);
        if (members.isEmpty()) {
            return false;
        }
        UUID originalId = getChainOriginalId(portal);
        UUID chainId = originalId != null ? originalId : portal.getUUID();
        // Return portals may sit in other dimensions, since the far sides can be anywhere, so they
        // are searched across all levels.
        removeReturnPortals(((ServerLevel) portal.level()).getServer(), chainId);
        // Taken before the loop because the members are removed or changed inside it.
        int chainSize = members.size();
        Portal original = null;
        for (Portal member : members) {
            if (member.getUUID().equals(chainId)) {
                original = member;
            }
            else if (isBorrowedChainMember(member)) {
                // borrowed portals are kept, only untagged and stopped
                member.portalTag = null;
                removeAnimationsKeepingPose(member);
            }
            else {
                // Only the copies spawned for the chain are removed.
                member.remove(Entity.RemovalReason.KILLED);
            }
        }
        // Without a loaded original there is no pose to restore; the chain still counts as
        // dissolved.
        if (original == null) {
            return true;
        }
        
        PortalAnimation portalAnimation = original.animation;
        UnilateralPortalState base = portalAnimation.thisSideReferenceState;
        UnilateralPortalState otherSide = portalAnimation.otherSideReferenceState;
        Vec3 slideOffset = null;
        // Read before removeAnimationsKeepingPose clears the lists; a chain member has a single
        // one-phase slide, and if several match the last one wins.
        for (PortalAnimationDriver animation : portalAnimation.thisSideAnimations) {
            if (animation instanceof NormalAnimation normalAnimation && normalAnimation.phases.size() == 1) {
                slideOffset = normalAnimation.phases.get(0).delta().offset();
            }
        }
        
        removeAnimationsKeepingPose(original);
        
        // the slide covers the whole chain, so one step from the base is the doorway
        if (base != null && otherSide != null && slideOffset != null) {
            // The slide spans chainSize steps from a base one step before the doorway, so one
            // chainSize-th of it from the base is the doorway: with 4 members and an offset of
            // (0,8,0) the base moves (0,2,0), back onto the doorway.
            UnilateralPortalState doorway = base.apply(offsetDelta(slideOffset.scale(1.0 / chainSize)));
            original.setPortalState(UnilateralPortalState.combine(doorway, otherSide));
            original.rectifyClusterPortals(true);
            original.reloadAndSyncClusterToClientNextTick();
        }
        
        return true;
    }
    
    // Spawns a plain portal from the far side back to the doorway, tagged with the chain id.
    private static void spawnReturnPortal(
        Portal standIn, UnilateralPortalState doorwayThisSide, UnilateralPortalState farSide, UUID chainId
    ) {
        // The temporary copy is given the doorway as entry and the copy's far side as exit, and is
        // used here only as the template for createReversePortal, so the reverse leads from the
        // far side back to the doorway.
        Portal standInAtDoorway = PortalManipulation.copyPortal(standIn, Portal.ENTITY_TYPE);
        standInAtDoorway.setPortalState(UnilateralPortalState.combine(doorwayThisSide, farSide));
        Portal back = PortalManipulation.createReversePortal(standInAtDoorway, Portal.ENTITY_TYPE);
        // Its own prefix keeps it out of getChainMembers and lets removeAnimation and
        // removeReturnPortals recognise it.
        back.portalTag = CHAIN_RETURN_TAG_PREFIX + chainId;
        PortalExtension.get(back).bindCluster = false;
        // pushed slightly along its normal
        back.setOriginPos(back.getOriginPos().add(back.getNormal().scale(RETURN_PORTAL_NUDGE)));
        McHelper.spawnServerEntity(back);
    }
    
    private static boolean isChainReturnPortal(Portal portal) {
        return portal.portalTag != null && portal.portalTag.startsWith(CHAIN_RETURN_TAG_PREFIX);
    }
    
    private static void removeReturnPortals(MinecraftServer server, UUID chainId) {
        String tag = CHAIN_RETURN_TAG_PREFIX + chainId;
        List<Portal> toRemove = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof Portal p && !p.isRemoved() && tag.equals(p.portalTag)) {
                    toRemove.add(p);
                }
            }
        }
        // Collected first and removed afterwards so the level entity iteration is not changed
        // while it runs.
        for (Portal p : toRemove) {
            p.remove(Entity.RemovalReason.KILLED);
        }
    }
    
    /**
     * A delta that only moves the position, with all other parts left at their defaults.
     */
    private static DeltaUnilateralPortalState offsetDelta(Vec3 offset) {
        return new DeltaUnilateralPortalState.Builder().offset(offset).build();
    }
    
    @Nullable
    private static NormalAnimation getBuildingAnimation(List<PortalAnimationDriver> animations) {
        if (animations.isEmpty()) {
            return null;
        }
        
        PortalAnimationDriver last = animations.get(animations.size() - 1);
        if (last instanceof NormalAnimation normalAnimation && normalAnimation.isBuilding) {
            return normalAnimation;
        }
        else {
            return null;
        }
    }
    
    // Removes the animations but keeps the portal where it currently is.
    // Returns false if the portal has no animation holder.
    private static boolean removeAnimationsKeepingPose(Portal portal) {
        Portal animationHolder = portal.getAnimationHolder();
        if (animationHolder == null) {
            return false;
        }
        
        PortalAnimation portalAnimation = animationHolder.animation;
        
        // Applied only while recording, before the animation lists are cleared.
        if (getRecordingHolder(animationHolder) != null) {
            portalAnimation.setBackToPausingState(animationHolder);
        }
        
        portalAnimation.thisSideAnimations.clear();
        portalAnimation.otherSideAnimations.clear();
        portalAnimation.thisSideReferenceState = null;
        portalAnimation.otherSideReferenceState = null;
        // Unpaused so a later animation added to this holder is not left frozen by an earlier
        // pause.
        portalAnimation.setPaused(animationHolder, false);
        
        animationHolder.rectifyClusterPortals(true);
        animationHolder.reloadAndSyncClusterToClientNextTick();
        
        return true;
    }
    
    @Nullable
    private static Portal findPortal(ServerPlayer player, UUID portalId) {
        if (!PortalWandInteraction.checkPermission(player)) {
            return null;
        }
        
        // Looked up only in the player's current level, so a portal in another dimension is
        // treated as missing.
        Portal portal = WandUtil.getPortalByUUID(player.level(), portalId);
        if (portal == null || portal.isRemoved()) {
            player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.portal_missing"));
            return null;
        }
        
        if (portal.getOriginPos().distanceTo(player.position()) > 128) {
            player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.portal_missing"));
            return null;
        }
        
        return portal;
    }
    
    @Nullable
    private static Portal getRecordingHolderOrTell(ServerPlayer player, Portal portal) {
        Portal recordingHolder = getRecordingHolder(portal);
        if (recordingHolder == null) {
            player.sendSystemMessage(Component.translatable("imm_ptl.wand.animate.msg.not_recording"));
        }
        return recordingHolder;
    }
    
    /**
     * Expects a non-empty phase list, as finishRecording checks first. ONCE keeps the phases, LOOP
     * adds a closing phase back to the start pose, and BACK_AND_FORTH appends the phases mirrored.
     */
    private static List<NormalAnimation.Phase> finishPhases(List<NormalAnimation.Phase> phases, FinishMode finishMode) {
        NormalAnimation.Phase lastPhase = phases.get(phases.size() - 1);
        return switch (finishMode) {
            case ONCE -> phases;
            case LOOP -> {
                // purgeFPError lets a last keyframe that is back at the start apart from rounding
                // count as identity, so no zero-length-distance return phase is added.
                if (lastPhase.delta().purgeFPError().isIdentity()) {
                    yield phases;
                }
                else {
                    // The closing phase reuses the last phase's duration and timing and targets
                    // identity, the recording's start pose.
                    yield append(phases, new NormalAnimation.Phase(
                        lastPhase.durationTicks(),
                        DeltaUnilateralPortalState.identity,
                        lastPhase.timingFunction()
                    ));
                }
            }
            case BACK_AND_FORTH -> {
                List<NormalAnimation.Phase> result = new ArrayList<>(phases);
                // Phases with deltas d1, d2, d3 get return phases targeting d2, d1 and identity,
                // using the durations of the third, second and first phases, so the way back takes
                // the same time as the way out.
                for (int i = phases.size() - 1; i >= 0; i--) {
                    NormalAnimation.Phase forward = phases.get(i);
                    DeltaUnilateralPortalState backState = i == 0 ? DeltaUnilateralPortalState.identity : phases.get(i - 1).delta();
                    result.add(new NormalAnimation.Phase(
                        forward.durationTicks(),
                        backState,
                        reverseTiming(forward.timingFunction())
                    ));
                }
                yield ImmutableList.copyOf(result);
            }
        };
    }
    
    /**
     * Swaps sine and sineFlipped so a reversed phase is timed as a mirror of its forward phase;
     * any other timing function is reused unchanged.
     */
    private static TimingFunction reverseTiming(TimingFunction timingFunction) {
        return switch (timingFunction) {
            case sine -> TimingFunction.sineFlipped;
            case sineFlipped -> TimingFunction.sine;
            default -> timingFunction;
        };
    }
    
    private static DeltaUnilateralPortalState lastDelta(List<NormalAnimation.Phase> phases) {
        return phases.isEmpty() ? DeltaUnilateralPortalState.identity : phases.get(phases.size() - 1).delta();
    }
    
    /**
     * Builds a new immutable list and leaves the input unchanged, since animation phase lists are
     * replaced rather than mutated.
     */
    private static List<NormalAnimation.Phase> append(List<NormalAnimation.Phase> phases, NormalAnimation.Phase phase) {
        return ImmutableList.<NormalAnimation.Phase>builder().addAll(phases).add(phase).build();
    }
    
    /**
     * Keeps the loop count and starting time so an edited recording continues on the same
     * timeline.
     */
    private static NormalAnimation withPhases(NormalAnimation animation, List<NormalAnimation.Phase> phases, boolean building) {
        return new NormalAnimation.Builder()
            .phases(phases)
            .loopCount(animation.loopCount)
            .startingGameTime(animation.startingGameTime)
            .isBuilding(building)
            .build();
    }
    
    /**
     * Keeps only the starting time; the loop count is set here to infinite or one, so the value
     * used during recording is not carried over.
     */
    private static NormalAnimation finished(NormalAnimation animation, List<NormalAnimation.Phase> phases, boolean loop) {
        NormalAnimation.Builder builder = new NormalAnimation.Builder()
            .phases(phases)
            .startingGameTime(animation.startingGameTime)
            .isBuilding(false);
        if (loop) {
            builder.infiniteLoop();
        }
        else {
            builder.loopCount(1);
        }
        return builder.build();
    }
    
    /**
     * Callers first make sure the list ends in a building animation, so it is never empty here.
     */
    private static void setLast(List<PortalAnimationDriver> animations, PortalAnimationDriver newAnimation) {
        animations.set(animations.size() - 1, newAnimation);
    }
    
    /**
     * Whole seconds print without decimals and others with one decimal place: 40 ticks gives "2"
     * and 30 ticks gives "1.5".
     */
    private static String formatSeconds(int ticks) {
        double seconds = ticks / 20.0;
        if (seconds == Math.floor(seconds)) {
            return String.valueOf((int) seconds);
        }
        return String.format(Locale.ROOT, "%.1f", seconds);
    }
    
}
